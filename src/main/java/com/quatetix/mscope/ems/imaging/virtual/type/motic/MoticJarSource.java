package com.quatetix.mscope.ems.imaging.virtual.type.motic;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.TileSource;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopejar.JarLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopejar.MScopeJarFile;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopejar.MScopeJarLayer;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Reads a Motic slide from its mScope jar: the layers of the best quality stored, the objective and the scale
 * (microns per pixel) from the jar properties "objective" and "scale".
 */
class MoticJarSource implements MoticSource {

    private static final Logger LOG = Logger.getLogger(MoticJarSource.class);

    private final MScopeJarFile jar;
    private final JarLayer[] layers;

    MoticJarSource(File file) throws IOException {
        jar = new MScopeJarFile(file);
        jar.load();
        Float[] qualities = jar.getQualities();
        if (qualities.length == 0) {
            jar.close();
            throw new IOException("The mScope jar " + file + " holds no layers");
        }
        float best = qualities[0];
        for (Float q : qualities) {
            best = Math.max(best, q);
        }
        layers = jar.getLayers(best);
        if (layers.length == 0) {
            jar.close();
            throw new IOException("The mScope jar " + file + " holds no layers");
        }
    }

    @Override
    public int getWidth() {
        return layers[0].getWidth();
    }

    @Override
    public int getHeight() {
        return layers[0].getHeight();
    }

    @Override
    public int getObjective() {
        String value = jar.getProperty("objective");
        return value != null ? Integer.parseInt(value.trim()) : 0;
    }

    @Override
    public double getScale() {
        String value = jar.getProperty("scale");
        return value != null ? Double.parseDouble(value.trim()) : 0;
    }

    @Override
    public int levelCount() {
        return layers.length;
    }

    @Override
    public TileSource getLevel(int index) throws LevelIndexException {
        if (index < 0 || index >= layers.length) {
            throw new LevelIndexException("Motic jar has " + layers.length + " layers, no layer " + index);
        }
        try {
            return new MScopeJarLayer(LevelIndex.of(index), layers[index]);
        } catch (IOException e) {
            throw new LevelIndexException(e);
        } catch (MScopeException e) {
            throw new LevelIndexException(e);
        }
    }

    @Override
    public void clearTiles() {
        try {
            jar.close();
        } catch (IOException e) {
            LOG.warn("Could not close " + jar.getFile(), e);
        }
    }
}
