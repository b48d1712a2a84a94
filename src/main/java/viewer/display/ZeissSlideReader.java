/*
 * Reads a Zeiss slide from its INI index file: it opens the index file and each listed data file
 * for reading, finds the data file holding the position map and loads tile positions from it. Most
 * scalar properties are read from the configuration on first use and cached in fields that hold -1
 * until then. Per-level values come from inner Layer objects that getLayer creates on demand. Tile
 * positions sit in one row-major array, where a stored (0,0) is replaced by the tile's grid
 * position and real positions' offsets from the grid are tracked as extents. File reads and closes
 * here take each file's lock.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.ParseUtils;
import com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.INIConfiguration;
import org.apache.log4j.Logger;

public class ZeissSlideReader {
    private static final Logger log = Logger.getLogger(ZeissSlideReader.class);

    /**
     * Byte offsets inside a data file: a zero marker byte at the first means the file holds the
     * position map, and the coordinate records start at the second.
     */
    private static int POSITION_MAP_OFFSET = 296;
    private static int COORDINATE_MAP_OFFSET = 297;

    private Configuration config;
    private String directory;
    private LockableRandomAccessFile indexFile;
    private LockableRandomAccessFile positionMapFile;
    /**
     * Entry i is the file named by DATAFILE.FILE_i.
     */
    private List<LockableRandomAccessFile> dataFiles;
    /**
     * Holds the INI file, the index file and every data file, in that order, for getFiles.
     */
    private List<File> files;
    /**
     * Grown on demand by getLayer; each slot holds null until that level is first requested.
     */
    private ArrayList<LayerInfo> layers;

    /**
     * Row-major, tilesX by tilesY; an entry stays null when no map was found or the map ended
     * before it.
     */
    private Point[] tilePositions;

    /**
     * Per-level view of one LAYER_0_LEVEL_n_SECTION. Each value is read or derived on first use
     * and then cached, with -1 marking fields not yet filled, so a value that is itself negative
     * is recomputed on every call.
     */
    public class Layer implements LayerInfo {
        private int index;
        private String sectionKey;
        private float concatFactor = -1;
        private int height = -1;
        private int width = -1;

        private int digitizerWidth = -1;
        private int digitizerHeight = -1;
        private int tilesX = -1;
        private int tilesY = -1;
        private float overlapX = -1;
        private float overlapY = -1;
        private int magnification = -1;
        private double micrometersPerPixelX = -1;
        private double micrometersPerPixelY = -1;

        /**
		 * Instantiates a new layer.
		 */
        Layer(int _index) {
            index = _index;
            sectionKey = "LAYER_0_LEVEL_" + index + "_SECTION";
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public Color getFillColor() {
            return new Color(config.getInt(sectionKey + ".IMAGE_FILL_COLOR_BGR"));
        }

        @Override
        public float getConcatFactor() {
            // Concat factors add up down the levels: a base of 0 and per-level values of 1 give 1
            // at level 1 and 2 at level 2. Computing one level recurses through every lower level.
            if (concatFactor < 0) {
                if (isBaseLayer()) {
                    concatFactor = config.getFloat(sectionKey + ".IMAGE_CONCAT_FACTOR");
                } else {
                    concatFactor = getPreviousLayer().getConcatFactor() + config.getFloat(sectionKey + ".IMAGE_CONCAT_FACTOR");
                }
            }
            return concatFactor;
        }

        @Override
        public int getWidth() {
            if (width < 0) {
                // For the base level, or with no concatenation, the width is tiles times step
                // (digitizer width minus overlap) plus one overlap, e.g. 4 tiles of 1000 with
                // overlap 50 give 3850. Otherwise the base width is halved per concat step, so
                // 3850 at factor 2 gives 962.
                if (isBaseLayer() || getConcatFactor() == 0) {
                    width = (int) (getTilesX() * (getDigitizerWidth() - getOverlapX()) + getOverlapX());
                } else {
                    width = (int) (getBaseTileWidth() / Math.pow(2, getConcatFactor()));
                }
            }
            return width;
        }

        @Override
        public int getHeight() {
            if (height < 0) {
                if (isBaseLayer() || getConcatFactor() == 0) {
                    height = (int) (getTilesY() * (getDigitizerHeight() - getOverlapY()) + getOverlapY());
                } else {
                    height = (int) (getBaseTileHeight() / Math.pow(2, getConcatFactor()));
                }
            }
            return height;
        }

        @Override
        public double getMicrometersPerPixelX() {
            if (micrometersPerPixelX < 0) {
                micrometersPerPixelX = config.getDouble(sectionKey + ".MICROMETER_PER_PIXEL_X");
            }
            return micrometersPerPixelX;
        }

        @Override
        public double getMicrometersPerPixelY() {
            if (micrometersPerPixelY < 0) {
                micrometersPerPixelY = config.getDouble(sectionKey + ".MICROMETER_PER_PIXEL_Y");
            }
            return micrometersPerPixelY;
        }

        @Override
        public int getDigitizerWidth() {
            if (digitizerWidth < 0) {
                digitizerWidth = config.getInt(sectionKey + ".DIGITIZER_WIDTH");
            }
            return digitizerWidth;
        }

        @Override
        public int getDigitizerHeight() {
            if (digitizerHeight < 0) {
                digitizerHeight = config.getInt(sectionKey + ".DIGITIZER_HEIGHT");
            }
            return digitizerHeight;
        }

        @Override
        public int getTilesX() {
            if (tilesX < 0) {
                // Image count divided by 2 to the power of the concat factor, rounded up: 10
                // images at factor 2 give 3 tiles.
                tilesX = (int) Math.ceil(getImageCountX() / Math.pow(2, getConcatFactor()));
            }
            return tilesX;
        }

        @Override
        public int getTilesY() {
            if (tilesY < 0) {
                tilesY = (int) Math.ceil(getImageCountY() / Math.pow(2, getConcatFactor()));
            }
            return tilesY;
        }

        @Override
        public int getImageCountX() {
            return ZeissSlideReader.this.getImageCountX();
        }

        public int getImageCountY() {
            return ZeissSlideReader.this.getImageCountY();
        }

        @Override
        public float getOverlapX() {
            if (overlapX < 0) {
                if (isBaseLayer()) {
                    // Only the base level divides the configured overlap by the divisions per
                    // side; other levels use it as stored.
                    overlapX = (config.getFloat(sectionKey + ".OVERLAP_X") / (float) getDivisionsPerSide());
                } else {
                    overlapX = (config.getFloat(sectionKey + ".OVERLAP_X"));
                }
            }
            return overlapX;
        }

        @Override
        public float getOverlapY() {
            if (overlapY < 0) {
                if (isBaseLayer()) {
                    overlapY = (config.getFloat(sectionKey + ".OVERLAP_Y") / (float) getDivisionsPerSide());
                } else {
                    overlapY = (config.getFloat(sectionKey + ".OVERLAP_Y"));
                }
            }
            return overlapY;
        }

        public LayerInfo getPreviousLayer() {
            return getLayer(index - 1);
        }

        public boolean isBaseLayer() {
            return index == 0;
        }

        @Override
        public int getMagnification() {
            if (magnification < 0)
                magnification = ZeissSlideReader.this.getMagnification() / (1 << index);
            return magnification;
        }
    }

    /**
     * Largest positive and negative offsets of mapped positions from their grid positions, filled
     * by updateExtents; they stay 0 until a nonzero position is read.
     */
    private int maxPosY = 0;
    private int maxNegX = 0;
    private int maxNegY = 0;
    private int maxPosX = 0;

    /**
     * Smallest nonzero offset magnitudes per direction, where 0 means none seen yet.
     */
    private int minPosY = 0;
    private int minNegX = 0;
    private int minNegY = 0;
    private int minPosX = 0;

    /**
     * Cached values derived from the configuration, each -1 until first computed.
     */
    private int divisionsPerSide = -1;
    private int tilesX = -1;
    private int tilesY = -1;

    private int totalWidth = -1;
    private int totalHeight = -1;
    private int layerCount = -1;

    private int imageCountX = -1;
    private int imageCountY = -1;
    private int magnification = -1;

    public ZeissSlideReader(File indexFile) throws IOException, MScopeException {
        if (!indexFile.exists())
            throw new FileNotFoundException();

        // Index and data file names from the configuration are resolved against this directory.
        directory = indexFile.getParentFile().getPath();
        parseIni(indexFile);
    }

    /**
	 * Parses the ini.
	 *
	 * @param indexFile the index file
	 * @throws IOException
	 * @throws MScopeException
	 */
    private void parseIni(File indexFile) throws IOException, MScopeException {
        try {
            config = new INIConfiguration(indexFile.toURI().toURL());
        } catch (ConfigurationException e) {
            throw new MScopeException("Error while parsing ini file", e);
        }

        try {
            // The capacity covers the INI file, the index file and each data file; the layer list
            // starts empty and is filled by getLayer.
            files = new ArrayList<File>(getDataFileCount() + 2);
            files.add(indexFile);
            layers = new ArrayList<LayerInfo>(getLayerCount());

            String fileName = getIndexFilePath();
            this.indexFile = new LockableRandomAccessFile(fileName, "r");
            files.add(new File(fileName));

            dataFiles = new ArrayList<LockableRandomAccessFile>(getDataFileCount());
            for (int i = 0; i < getDataFileCount(); ++i) {
                fileName = getDataFilePath(i);
                dataFiles.add(new LockableRandomAccessFile(fileName, "r"));
                files.add(new File(fileName));
            }
            readTilePositions();
        } catch (Throwable ex) {
            // On any error, whatever was already opened is closed and the error is rethrown
            // wrapped.
            closeFiles();
            throw new MScopeException("Could not read Zeiss info", ex);
        }
    }

    public int getLayerCount() {
        if (layerCount < 0) {
            // No default is used: a missing count ends in an unchecked exception.
            if (config.containsKey("HIERARCHICAL.HIER_0_COUNT"))
                layerCount = config.getInt("HIERARCHICAL.HIER_0_COUNT");
            else
                throw new RuntimeException("Configuration file contains no layer count");
        }
        return layerCount;
    }

    public int getDivisionsPerSide() {
        if (divisionsPerSide < 0)
            divisionsPerSide = getIntOrDefault("CameraImageDivisionsPerSide", 1, config);
        return divisionsPerSide;
    }

    public int getBaseTileWidth() {
        return getLayer(0).getWidth();
    }

    public int getBaseTileHeight() {
        return getLayer(0).getHeight();
    }

    public int getImageCountX() {
        if (imageCountX < 0)
            imageCountX = requireInt("IMAGENUMBER_X", config);
        return imageCountX;
    }

    public int getImageCountY() {
        if (imageCountY < 0)
            imageCountY = requireInt("IMAGENUMBER_Y", config);
        return imageCountY;
    }

    /**
     * Tries the three keys in order and keeps the first nonzero result, or 0 when none gives one.
     * Because 0 is stored before the search, a failed search is not repeated.
     */
    public int getMagnification() {
        if (magnification < 0) {
            magnification = 0;
            String[] magKeys = new String[] { "PHISICAL_MAGNIFY", "OPTICAL_MAGNIFICATION", "OBJECTIVE_MAGNIFICATION" };

            for (String key : magKeys) {
                String mag = getStringOrNull(key, config);
                if (mag != null) {
                    magnification = ParseUtils.parseInt(mag, 0);
                    if (magnification != 0)
                        break;
                }
            }
        }
        return magnification;
    }

    public LayerInfo getLayer(int index) {
        // Pads the list with nulls up to the requested index, so asking for level 3 first leaves
        // levels 0 to 2 empty until they are requested.
        while (index >= layers.size())
            layers.add(null);
        if (layers.get(index) == null)
            layers.set(index, new Layer(index));
        return layers.get(index);
    }

    public String getIndexFilePath() {
        String fileName = config.getString("HIERARCHICAL.INDEXFILE");
        // The index file name is trimmed before joining; data file names are not.
        return directory + File.separator + fileName.trim();
    }

    public int getDataFileCount() {
        return config.getInt("DATAFILE.FILE_COUNT");
    }

    public String getDataFilePath(int index) {
        return directory + File.separator + config.getString("DATAFILE.FILE_" + index);
    }

    /**
     * Each file is locked before closing so that no reader is between seek and read on it, and
     * close errors are only logged.
     */
    protected void closeFiles() {
        if (indexFile != null) {
            try {
                indexFile.getLock().lock();
                indexFile.close();
            } catch (IOException ex) {
                log.debug(ex);
            } finally {
                indexFile.getLock().unlock();
            }
        }
        // Returns early when dataFiles was never created, as after an early failure in parseIni.
        if (dataFiles == null) {
            return;
        }
        for (LockableRandomAccessFile file : dataFiles) {
            try {
                file.getLock().lock();
                file.close();
            } catch (IOException ex) {
                log.debug(ex);
            } finally {
                file.getLock().unlock();
            }
        }
    }

    public LockableRandomAccessFile getIndexFile() {
        return indexFile;
    }

    public LockableRandomAccessFile getDataFile(int index) {
        return dataFiles.get(index);
    }

    /**
     * Finds the data file containing the position map.
     *
     * @return The data file, or {@code null} if no position map was found
     * @throws IOException
     */
    public LockableRandomAccessFile findPositionMap() throws IOException {
        // Scans data files from last to first, reading the marker byte under each file's lock. The
        // first file with a zero marker (the highest-numbered one) is kept and later matches are
        // only logged, while read errors skip that file. A found file is cached, but a null result
        // leads to a fresh scan on the next call.
        if (positionMapFile == null) {
            for (int i = getDataFileCount() - 1; i >= 0; --i) {
                LockableRandomAccessFile file = getDataFile(i);
                if (file == null) {
                    log.warn("Data file #" + i + " is null");
                    continue;
                }
                try {
                    file.getLock().lock();
                    file.seek(POSITION_MAP_OFFSET);
                    byte marker = (byte) file.readUnsignedByte();
                    if (marker == 0) {
                        if (positionMapFile == null) {
                            positionMapFile = file;
                            if (log.isDebugEnabled()) {
                                log.debug("Found position map in data file #" + i);
                            }
                        } else {
                            log.warn("Found additional position map in data file #" + i);
                        }
                    }
                } catch (IOException ex) {
                    log.debug("Error while reading data file #" + i + " while looking for map file");
                    continue;
                } finally {
                    file.getLock().unlock();
                }
            }
            if (positionMapFile == null) {
                log.info("No position map found for Zeiss slide");
            }
        }
        return positionMapFile;
    }

    public List<File> getFiles() {
        return Collections.unmodifiableList(files);
    }

    public boolean hasTile(int ix, int iy) {
        if (ix > getTilesX() || iy > getTilesY()) {
            throw new IllegalArgumentException("Tile coordinates are out of bounds");
        }
        // Positions are stored row-major: with 5 tiles per row, (2, 3) is entry 17.
        int index = iy * getTilesX() + ix;
        return (tilePositions[index] != null);
    }

    public Point getTileOrigin(int ix, int iy) {
        if (ix > getTilesX() || iy > getTilesY()) {
            throw new IllegalArgumentException("Tile coordinates are out of bounds");
        }
        int index = iy * getTilesX() + ix;
        // Returns the stored Point itself, or null for a tile with no position.
        return tilePositions[index];
    }

    public int getTilesX() {
        if (tilesX < 0) {
            // Camera images per side divided by divisions per side, rounded up: 10 images with 3
            // divisions give 4 tiles.
            tilesX = (int) Math.ceil((double) getImageCountX() / (double) getDivisionsPerSide());
        }
        return tilesX;
    }

    public int getTilesY() {
        if (tilesY < 0) {
            tilesY = (int) Math.ceil((double) getImageCountY() / (double) getDivisionsPerSide());
        }
        return tilesY;
    }

    public int getTotalWidth() {
        if (totalWidth < 0) {
            // Base digitizer width times divisions per side.
            totalWidth = getLayer(0).getDigitizerWidth() * getDivisionsPerSide();
        }
        return totalWidth;
    }

    public int getTotalHeight() {
        if (totalHeight < 0) {
            totalHeight = getLayer(0).getDigitizerHeight() * getDivisionsPerSide();
        }
        return totalHeight;
    }

    public int getOverlapX() {
        // The cast applies before the multiplication: a base overlap of 16.67 becomes 16, then 48
        // with 3 divisions.
        return (int) getLayer(0).getOverlapX() * getDivisionsPerSide();
    }

    public int getOverlapY() {
        return (int) getLayer(0).getOverlapY() * getDivisionsPerSide();
    }

    private void readTilePositions() throws IOException, MScopeException {
        // Each entry is a 4-byte x and a 4-byte y, followed by a separator byte except after the
        // last, so 4 tiles need 35 bytes. The read loop stops on a full buffer or on a read
        // returning 0 or less, and a short read is parsed as far as it goes.
        int size = getTilesX() * getTilesY();
        tilePositions = new Point[size];
        LockableRandomAccessFile files = findPositionMap();
        if (files != null && size > 0) {
            long time = System.nanoTime();
            try {
                files.getLock().lock();
                files.seek(COORDINATE_MAP_OFFSET);
                int length = size * (4 + 4 + 1) - 1;

                byte[] data = new byte[length];
                int offset = 0;
                int read;
                while (offset < length && (read = files.read(data, offset, length - offset)) > 0) {
                    offset += read;
                }

                if (offset < length) {
                    log.warn("Coordinate map truncated: read " + offset + " of " + length + " expected bytes");
                }

                ByteBuffer bb = ByteBuffer.wrap(data, 0, offset).order(ByteOrder.LITTLE_ENDIAN);

                for (int i = 0; i < size; ++i) {
                    int recordSize = i < size - 1 ? 4 + 4 + 1 : 4 + 4;
                    if (bb.remaining() < recordSize) {
                        log.warn("Could not read coordinate map, only read " + i + " of " + size + " expected entries");
                        break;
                    }

                    int x = VirtualImageUtils.readNativeInt(bb);
                    int y = VirtualImageUtils.readNativeInt(bb);
                    if (i < size - 1) {
                        bb.get(); // skip the byte separating two entries
                    }

                    // Expected grid position of entry i: column times (total width minus overlap)
                    // and row times (total height minus overlap). A stored (0,0) counts as
                    // unpositioned and takes this value; any other position is kept, and its
                    // offset from the grid feeds the extents.
                    int relX = i % getTilesX() * (getTotalWidth() - getOverlapX());
                    int relY = i / getTilesX() * (getTotalHeight() - getOverlapY());
                    if (x == 0 && y == 0) {
                        tilePositions[i] = new Point(relX, relY);
                    } else {
                        updateExtents(x - relX, y - relY);
                        tilePositions[i] = new Point(x, y);
                    }
                }
            } finally {
                files.getLock().unlock();
                log.info("readAbsoluteTilePositions: " + size + " tiles in " + ((System.nanoTime() - time) / 1000000) + "ms");
            }
        }
    }

    private void updateExtents(int dX, int dY) {
        // Example: an offset of (-12, 5) raises maxNegX to at least 12 and maxPosY to at least 5,
        // and zero offsets never change the minimums.
        maxPosY = Math.max(dY, maxPosY);
        maxNegX = Math.max(-dX, maxNegX);
        maxNegY = Math.max(-dY, maxNegY);
        maxPosX = Math.max(dX, maxPosX);

        if (dY > 0) {
            minPosY = minPosY == 0 ? dY : Math.min(dY, minPosY);
        } else if (dY < 0) {
            minNegY = minNegY == 0 ? -dY : Math.min(-dY, minNegY);
        }
        if (dX > 0) {
            minPosX = minPosX == 0 ? dX : Math.min(dX, minPosX);
        } else if (dX < 0) {
            minNegX = minNegX == 0 ? -dX : Math.min(-dX, minNegX);
        }
    }

    public int getMaxNegX() {
        return maxNegX;
    }

    public int getMaxPosY() {
        return maxPosY;
    }

    public int getMaxNegY() {
        return maxNegY;
    }

    public int getMaxPosX() {
        return maxPosX;
    }

    /**
     * Looks under the GENERAL section first, then the bare key; the two helpers below use the same
     * order but return a default or null instead of throwing.
     */
    private static int requireInt(String key, Configuration config) {
        if (config.containsKey("GENERAL." + key)) {
            return config.getInt("GENERAL." + key);
        }
        if (config.containsKey(key)) {
            return config.getInt(key);
        }
        throw new NoSuchElementException("Cannot find field 'GENERAL." + key + "' in Zeiss-configuration");
    }

    private static int getIntOrDefault(String key, int def, Configuration config) {
        if (config.containsKey("GENERAL." + key)) {
            return config.getInt("GENERAL." + key);
        }
        if (config.containsKey(key)) {
            return config.getInt(key);
        }
        return def;
    }

    private static String getStringOrNull(String key, Configuration config) {
        if (config.containsKey("GENERAL." + key)) {
            return config.getString("GENERAL." + key);
        }
        if (config.containsKey(key)) {
            return config.getString(key);
        }
        return null;
    }

}
