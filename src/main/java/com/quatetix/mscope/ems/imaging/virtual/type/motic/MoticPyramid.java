/*
 * Builds a level pyramid from a Motic file by running MoticReader once with two callbacks. A
 * document handler records objective and scale from the property document and creates one
 * MoticLayer per scale in the slide description. A tile listener keeps the buffer whose key
 * matches the last level's formatted scale. Parse errors are only logged, so a pyramid may end up
 * with no levels or no tile data. Only one tile, at column 0 and row 0 of the last level, can be
 * served.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.motic;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.TileSource;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

class MoticPyramid implements MoticSource {

    private static final Logger LOG = Logger.getLogger(MoticPyramid.class);
    private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
    /**
     * US symbols keep the decimal point as '.', so scale 0.5 formats as 0.500000 whatever the
     * default locale is; tile keys are matched against this text exactly.
     */
    private static final DecimalFormat format = new DecimalFormat("0.000000", symbols);
    // Instance members
    private final List<MoticLayer> levels = new LinkedList<MoticLayer>();
    private int width;
    private int height;
    private int objective;
    private double scale;
    private String slideKey;
    private byte[] tileData;

    MoticPyramid(File file) throws IOException {
        MoticReader.read(file, new MoticFileHandler(file.getName()), new TileDataCollector());
    }

    @Override
    public void clearTiles() {
        // Replaces the buffer with an empty array, so a later request for the last level's tile
        // returns zero bytes instead of throwing.
        tileData = new byte[0];
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getObjective() {
        return objective;
    }

    @Override
    public double getScale() {
        return scale;
    }

    @Override
    public int levelCount() {
        return levels.size();
    }

    @Override
    public TileSource getLevel(int index) throws LevelIndexException {
        try {
            return levels.get(index);
        } catch (IndexOutOfBoundsException e) {
            throw new LevelIndexException(e);
        }
    }

    private void addLevels(MoticXmlParser.ImageMatrixInfo info) throws MScopeException, IOException, ParseException {
        width = info.width;
        height = info.height;
        for (int i = 0; i < info.scales.length; i++) {
            final double scale = info.scales[i];
            // Level size is full size times scale, rounded: width 40000 at scale 0.25 gives 10000.
            int layerWidth = (int) Math.round(scale * width);
            int layerHeight = (int) Math.round(scale * height);
            levels.add(new MoticLayer(this, LevelIndex.of(i), scale,
                layerWidth, layerHeight,
                info.cellWidth, info.cellHeight));
            // Overwritten on each pass, so the key ends as the last scale's formatted value.
            slideKey = format.format(scale);
        }
    }

    byte[] getTileData(int level, int x, int y) throws TileIndexException {
        if (level == levels.size() - 1 && x == 0 && y == 0) {
            return tileData;
        }
        throw new TileIndexException();
    }

    private class TileDataCollector implements MoticReader.TileListener {

        @Override
        public void onTile(String key, int column, int row, byte[] buffer) {
            // A tile that arrives before the slide description has been handled finds slideKey
            // null and is ignored. If several tiles match, the last one wins.
            if (key.equals(slideKey)) {
                tileData = buffer;
            }
        }
    }

    private class MoticFileHandler extends MoticReader.DocumentHandler {

        private MoticFileHandler(String path) {
            super(path);
        }

        @Override
        public void handle(MoticReader.InfoFile infoFile, Document doc) {
            try {
                switch (infoFile) {
                    case PROPERTY: {
                        MoticXmlParser.ObjectiveScaleInfo info = MoticXmlParser.parseProperty(doc);
                        objective = info.objective;
                        scale = info.scale;
                        break;
                    }
                    case SLIDE_DESCRIPTION: {
                        MoticXmlParser.ImageMatrixInfo info = MoticXmlParser.parseImageMatrix(doc);
                        addLevels(info);
                        break;
                    }
                }
            } catch (Exception e) {
                LOG.warn("Error while parsing Motic file", e);
            }
        }
    }
}
