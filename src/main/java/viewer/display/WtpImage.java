/*
 * Opens a WTP pyramid image. open checks the 3-byte signature, reads little-endian header fields,
 * and builds halving levels whose square tile side is 2^maxLevel. It then has each level read its
 * slice of the shared tile table, largest level first. The RandomAccessFile in file is shared with
 * every level and tile, and they synchronize on it. A set image magnification or resolution is
 * passed down to each level, scaled by 2^level, and close releases the levels before the file.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class WtpImage extends AbstractLayeredImage implements LayeredImage {

    private static final Logger log =
            Logger.getLogger(WtpImage.class);

    /**
     * Shared by all levels and their tiles, which lock on this object around each seek and read.
     */
    RandomAccessFile file;  /* File we're associated with. */
    private int tileWidth;
    private int tileHeight;
    /**
     * Read from the header; serves both as the tile-size exponent and as the highest level number
     * buildLevels may create.
     */
    private int maxLevel;
    long tileCount;  /* Number of tiles in the file. */
    long tableOffset;  /* Offset of tile index in file. */

    protected List<WtpLevel> levels = new ArrayList<>();
    /**
     * True when the header flag equals 99; tiles then get a PPM header prepended to their bytes.
     */
    boolean ppmHeader;
    /**
     * Set by setFile and required before open.
     */
    File imageFile;

    @Override
    public void setFile(File imageFile) {
        this.imageFile = imageFile;
    }

    @Override
    public void open() throws MScopeException, IOException {
        super.open();
        file = new RandomAccessFile(imageFile, "r");
        byte header[] = new byte["WTP".length()];
        file.read(header);
        if (!"WTP".equals(new String(header))) {
            // File must be Olympus WTP format.
            throw new MScopeException("image file not recognized as an " + "WTP");
        }
        try {
            // Fields from byte 24 onward are little-endian: width, height, maxLevel, tile count,
            // then the 8-byte table offset.
            file.seek(24);
            // read image width
            int aWidth = VirtualImageUtils.readLittleEndianInt(file);
            int aHeight = VirtualImageUtils.readLittleEndianInt(file);
            maxLevel = VirtualImageUtils.readLittleEndianInt(file);
            file.skipBytes(4);
            // read tile count
            tileCount = VirtualImageUtils.readLittleEndianInt(file);
            file.skipBytes(4);
            tableOffset = VirtualImageUtils.readLittleEndianLong(file);
            file.skipBytes(16);
            ppmHeader = VirtualImageUtils.readLittleEndianInt(file) == 99;
            // The tile side is 2^maxLevel, e.g. maxLevel 9 gives 512x512 tiles; buildLevels must
            // run after maxLevel is read because it caps the level count.
            int maxSize = 1 << maxLevel;
            buildLevels(aWidth, aHeight, maxSize, maxSize);
            int offsetIndex = 0;

            // Each level's readTileOffsets returns the running tile count, which is passed on to
            // the next level; the last call is separate so its result is kept. With no levels,
            // that get fails and is reported as a corrupt file.
            int[] offsetIndexes = new int[levels.size()];
            int i;
            for (i = 0; i < offsetIndexes.length - 1; i++) {
                offsetIndex = levels.get(i).readTileOffsets(offsetIndex);
            }
            int tileOffsetCount = levels.get(i).readTileOffsets(offsetIndex);

            // *** SET WtpLevel resolutions & magnifications ***
            for (i = 0; i < levels.size(); i++) {
                WtpLevel wtpLevel = levels.get(i);
                wtpLevel.open();
                // Set magnification for level if parent image has a set magnification
                if (getMagnification() != 0)
                    wtpLevel.setMagnification(getMagnification() / (1 << i));
                if (getResolution() != 0)
                    wtpLevel.setResolution(
                            getResolution() * (1 << i));
            }
        } catch (IOException t) {
            throw t;
        } catch (MScopeException t) {
            throw t;
        } catch (Exception t) {
            throw new MScopeException("wtp file corrupt", t);
        }
    }

    @Override
    public void close()
            throws IOException {
        super.close();
        try {
            for (WtpLevel aLevel : levels) {
                if (aLevel != null) {
                    aLevel.close();
                }
            }
        } finally {
            if (file != null) {
                file.close();
            }
            file = null;
        }
    }

    @Override
    public int getLayerCount() {
        return levels.size();
    }

    /**
     * The argument is ignored.
     */
    @Override
    public int getLayerCount(int levelIndex) {
        return getLayerCount();
    }

    @Override
    public FullVirtualImage getLayer(int i) {
        return levels.get(i);
    }

    /**
     * Only the layer number is used; the image index is not checked, and an out-of-range layer
     * fails in the list lookup.
     */
    @Override
    public FullVirtualImage resolveLayer(LevelIndex layerId) {
        return getLayer(layerId.getLayer());
    }


    @Override
    public String getName(boolean detailed)
            throws MScopeException, IOException {
        if (detailed) {
            StringWriter swriter = new StringWriter();
            PrintWriter writer = new PrintWriter(swriter);
            writer.println("WTP Image");
            writer.println("  width = " + width);
            writer.println("  height = " + height);
            writer.println("  number of layers = " + levels.size());
            for (WtpLevel level : levels) {
                writer.print(level.getName(true));
            }
            return swriter.toString();
        } else {
            return "WTP Image, size = " + width + " x " + height +
                    ", " + levels.size() + " layers";
        }
    }


    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    /**
     * Sets the image size through the base class, then halves both dimensions, rounding up, while
     * either exceeds a tile and the level number stays within maxLevel; e.g. 2000x1000 with
     * 512-pixel tiles gives 2000x1000, 1000x500 and 500x250.
     */
    public void buildLevels(int theWidth, int theHeight,
                            int theTileWidth, int theTileHeight)
            throws MScopeException, IOException {
        super.setDimensions(theWidth, theHeight);
        tileWidth = theTileWidth;
        tileHeight = theTileHeight;
        int levelNum = 0;
        int levelWidth = width;
        int levelHeight = height;
        /* Make levels, halving the size at each step. */
        while ((levelWidth > tileWidth || levelHeight > tileHeight)
                && levelNum <= maxLevel) {
            WtpLevelImpl aLevel =
                    new WtpLevelImpl(this,
                            LevelIndex.of(levelNum),
                            levelWidth, levelHeight, tileWidth, tileHeight);
            // Resolution is set to pixelSize * 2^level; open may replace it when getResolution is
            // non-zero.
            aLevel.setResolution(pixelSize * Math.pow(2, levelNum));
            levels.add(aLevel);
            levelWidth = (levelWidth + 1) >> 1;
            levelHeight = (levelHeight + 1) >> 1;
            levelNum++;
        }
        // The level that fits in one tile is added only if maxLevel allows one more level.
        if (levelNum <= maxLevel) {
            // Create the last level.
            WtpLevelImpl aLevel =
                    new WtpLevelImpl(this,
                            LevelIndex.of(levelNum),
                            levelWidth, levelHeight, tileWidth, tileHeight);
            aLevel.setResolution(pixelSize * Math.pow(2, levelNum));
            levels.add(aLevel);
        }
    }


    @Override
    public void setDimensions(int width, int height)
            throws IOException, MScopeException {
        // Builds again with 512-pixel tiles under the current maxLevel; the new levels are
        // appended to the list.
        buildLevels(width, height, 512, 512);
    }


    @Override
    public File getFile() {
        return imageFile;
    }

    @Override
    public long getDataLength() throws MScopeException {
        return FileInfoUtils.getFileSize(imageFile);
    }

    @Override
    public Date getAcquisitionDate() {
        return FileInfoUtils.getAcquisitionDate(imageFile);
    }


    @Override
    public long getFileSize() throws MScopeException, IOException {
        return getDataLength();
    }


    @Override
    public String getDescription() {
        return FileInfoUtils.getDescription(imageFile);
    }


    @Override
    public String getFileName() throws MScopeException {
        return FileInfoUtils.getFormatName(imageFile);
    }


    @Override
    public String getFormatName() throws MScopeException {
        return VirtualImageUtils.ImageType.OLYMPUS_WTP.getFormat();
    }

    @Override
    public String getImageId() throws MScopeException {
        return VirtualImageUtils.ImageType.OLYMPUS_WTP.getManufacturer();
    }


}
