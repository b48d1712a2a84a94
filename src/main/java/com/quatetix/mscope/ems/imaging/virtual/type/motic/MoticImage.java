/*
 * Presents a Motic slide as a layered image. open() picks a jar-backed or file-backed MoticSource
 * and copies its size, objective and scale into the base class. Later calls for layers, levels and
 * tiles go to that source. setFile must run before open, because open reads the file field. open
 * must succeed before any level call, since source stays null until then. File metadata comes
 * straight from the file through FileInfoUtils and does not use the source.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.motic;

import viewer.display.PhysicalLayerImpl;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.TileSource;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopejar.MScopeJarSupport;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class MoticImage extends AbstractLayeredImage implements ImageFileInfo {

    private MoticSource source;
    private File file;

    @Override
    public void open() throws MScopeException, IOException {
        super.open();
        // If a jar counterpart of the file exists, it takes precedence; otherwise the file itself
        // is parsed as a Motic pyramid.
        File jf = MScopeJarSupport.toJarFile(file);
        if (jf.exists()) {
            source = new MoticJarSource(jf);
        } else {
            source = new MoticPyramid(file);
        }
        setDimensions(source.getWidth(), source.getHeight());
        setMagnification(source.getObjective());
        setResolution(source.getScale());
    }

    @Override
    public void close() throws IOException {
        try {
            if (source != null) {
                // Tiles are dropped before the base class closes. The finally block still runs
                // super.close if clearing throws, and the null check covers close without a
                // successful open.
                source.clearTiles();
            }
        } finally {
            super.close();
        }
    }

    @Override
    public int getLayerCount(int series) {
        return source.levelCount();
    }

    @Override
    public String getName(boolean detailed) {
        return "Motic Image";
    }

    public TileSource getLevel(LevelIndex layerId) throws LevelIndexException, IOException, MScopeException {
        return source.getLevel(layerId.getLayer());
    }

    @Override
    protected double getDownsampleFactor(FullVirtualImage layer) {
        if (layer instanceof TileSource) {
            double s = ((TileSource) layer).getScale();
            if (s > 0) {
                return 1 / s;
            }
        }
        return super.getDownsampleFactor(layer);
    }

    @Override
    protected PhysicalLayerImpl getLayer(int series, int layer) {
        try {
            TileSource l = getLevel(LevelIndex.of(series, layer, 0));
            double scale = l.getScale();
            int magnification = getMagnification();
            return new PhysicalLayerImpl(
                new ImageSize(l.getWidth(), l.getHeight()),
                new ImageSize(l.getTileColumns(), l.getTileRows()),
                scale * (magnification == 0 ? 1 : magnification), scale, getResolution() / scale, getLevels(0));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getFormatName() throws MScopeException {
        return VirtualImageUtils.ImageType.MOTIC.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.MOTIC.getManufacturer();
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public long getFileSize() throws MScopeException, IOException {
        return FileInfoUtils.getFileSize(file);
    }

    @Override
    public String getFileName() throws MScopeException {
        return FileInfoUtils.getFormatName(file);
    }

    @Override
    public long getDataLength() throws MScopeException {
        return FileInfoUtils.getFileSize(file);
    }

    @Override
    public Date getAcquisitionDate() {
        return FileInfoUtils.getAcquisitionDate(file);
    }

    @Override
    public String getDescription() {
        return FileInfoUtils.getDescription(file);
    }

    @Override
    public void setFile(File file) {
        this.file = file;
    }

    @Override
    public FullVirtualImage resolveLayer(LevelIndex path) throws LevelIndexException, IOException, MScopeException {
        return getLevel(path);
    }
}
