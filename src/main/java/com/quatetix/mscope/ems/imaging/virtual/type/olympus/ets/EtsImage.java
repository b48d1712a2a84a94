/*
 * Opens an Olympus ETS file through one LockableRandomAccessFile and turns it into a pyramid of
 * EtsLayer objects that all share that reader. open reads a fixed file header at byte 12, then the
 * additional header it points to, then the table of tile descriptors, which DescriptorSet groups
 * by layer index. Each layer is then built with the base size halved, the resolution doubled and
 * the magnification halved once per level. setFile must be called before open, and close releases
 * the shared reader. The resolution and magnification setters push their scaled values to every
 * layer built so far.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.olympus.ets;

import viewer.display.LayeredImage;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayeredImage;
import com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.util.FileInfoUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class EtsImage extends AbstractLayeredImage implements LayeredImage
{
    private static final Logger logger = Logger.getLogger(EtsImage.class);

    // one reader is shared by all layers of the image
    private File file;
    private LockableRandomAccessFile reader;

    // Layers of the EtsFile
    private List<EtsLayer> layers = new ArrayList<EtsLayer>();
    private ETSAdditionalHeader additionalHeader;
    /**
     * Number of indices per tile descriptor, copied from the file header; readDescriptorSets
     * checks every record against it, so it must be set before the descriptors are read.
     */
    private int dimensions;

    public EtsImage() { ; }

    /**
     * Reads the file header, the additional header and the tile descriptors of the ets file,
     * then creates its layers.
     */
    @Override public void open() throws MScopeException, IOException
    {
        // The superclass is opened first; the reader is created only afterwards.
        super.open();
        reader = new LockableRandomAccessFile(file, "r");
        // The lock is held for the whole run of header reads so that no other user of the reader
        // can move its file position between a seek and the reads that follow it.
        reader.getLock().lock();
        FileHeader fileHeader = readFileHeader(reader);
        // Assigned before readDescriptorSets runs, because that method compares each record's
        // dimensionality with this field.
        dimensions = fileHeader.dimensions;
        additionalHeader = readAdditionalHeader(reader, fileHeader.headerOffset);
        DescriptorSet descriptorSet = readDescriptorSets(reader, fileHeader.descriptorOffset,
                                                         fileHeader.descriptorCount);
        reader.getLock().unlock();

        // if the width/height are not set yet, derive them from the tile size and the
        // tile counts of the first layer
        if (getWidth() == 0 || getHeight() == 0) {
            // For example, 512x512 tiles with 40 columns and 30 rows in layer 0 give a base size
            // of 20480 x 15360 pixels.
            setDimensions(additionalHeader.getTileWidth() * descriptorSet.getDescriptor(0).getColumnCount(),
                          additionalHeader.getTileHeight() * descriptorSet.getDescriptor(0).getRowCount());
        }

        // once we have descriptors, then we can populate the layers we are reading in
        createLayers(descriptorSet);
    }

    /**
     * Cleans up any open file handles
     */
    @Override public void close() throws IOException
    {
        // The null check lets close run on an image that was never opened.
        if (reader != null) {
            reader.getLock().lock();
            reader.close();
            reader.getLock().unlock();
        }
        super.close();
    }

    @Override public void setFile(File file)
    {
        this.file = file;
    }

    @Override  public String getName(boolean includeLayerName) throws MScopeException, IOException
    {
        // The argument to getLayerCount is ignored, so this is simply the number of layers built
        // by open.
        return "Olympus ETS file, layers: " + getLayerCount(0) +
            ", width: " + width +
            ", height: " + height +
            ", microns per pix: " + getResolution();
    }

    @Override public FullVirtualImage getLayer(int layerId)
    {
        // Valid ids run from 0 to layers.size()-1; before open the list is empty, so every id is
        // rejected.
        if (layerId<0 || layerId>=layers.size()) {
            throw new IllegalArgumentException("Illegal layer argument "+layerId);
        } else {
            return layers.get(layerId);
        }
    }

    @Override public FullVirtualImage resolveLayer(LevelIndex layerId) throws LevelIndexException, MScopeException, IOException
    {
        // Only the layer part of the LevelIndex is used.
        return getLayer(layerId.getLayer());
    }

    @Override public int getLayerCount()
    {
        return layers.size();
    }

    @Override public int getLayerCount(int index)
    {
        return getLayerCount();
    }

    @Override public File getFile()
    {
        return file;
    }

    @Override public long getDataLength() throws MScopeException
    {
        return FileInfoUtils.getFileSize(file);
    }

    @Override public Date getAcquisitionDate()
    {
        return FileInfoUtils.getAcquisitionDate(file);
    }

    @Override public long getFileSize() throws MScopeException, IOException
    {
        // Same value as getDataLength, which is the size of the whole file.
        return getDataLength();
    }

    @Override public String getDescription()
    {
        return FileInfoUtils.getDescription(file);
    }

    @Override public String getFileName() throws MScopeException
    {
        return FileInfoUtils.getFormatName(file);
    }

    @Override public String getFormatName() throws MScopeException
    {
        return VirtualImageUtils.ImageType.OLYMPUS_ETS.getFormat();
    }

    @Override public String getImageId() throws MScopeException
    {
        // Returns the manufacturer value of the ETS image type, so every ETS image returns the
        // same id.
        return VirtualImageUtils.ImageType.OLYMPUS_ETS.getManufacturer();
    }

    /**
     * Sets the dimensions, turning any exception of the superclass into an
     * IllegalArgumentException.
     */
    @Override public void setDimensions(int widthTiles, int heightTiles) {
        // The override declares no checked exceptions, so any exception from the superclass,
        // checked or not, is rethrown wrapped in an IllegalArgumentException.
        try {
            super.setDimensions(widthTiles, heightTiles);
        } catch (Exception e) {
            // any throwable item becomes a runtime illegal argument
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * EtsFile header information specific to reading the structure
     */
    protected static class FileHeader
    {
        /**
         * Number of indices in each tile descriptor record.
         */
        short dimensions;
        /**
         * File position of the additional header.
         */
        long headerOffset;
        /**
         * Read but not used by the shown code.
         */
        int headerCount;
        long descriptorOffset;
        int descriptorCount;
    }

    protected FileHeader readFileHeader(RandomAccessFile in) throws IOException
    {
        FileHeader h = new FileHeader();
        // From byte 12 the reads below consume 4+8+4+4+8+4 = 32 bytes, so the header ends at byte
        // 44.
        in.seek(12);  // skip the first 12 bytes
        // Stored as a 4-byte little-endian int and narrowed to a short.
        h.dimensions = (short)VirtualImageUtils.readLittleEndianInt(in);
        h.headerOffset = VirtualImageUtils.readLittleEndianLong(in);
        h.headerCount = VirtualImageUtils.readLittleEndianInt(in);
        // A 4-byte value is read and discarded only to reach the descriptor offset.
        VirtualImageUtils.readLittleEndianInt(in);
        h.descriptorOffset = VirtualImageUtils.readLittleEndianLong(in);
        h.descriptorCount = VirtualImageUtils.readLittleEndianInt(in);
        return h;
    }

    protected ETSAdditionalHeader readAdditionalHeader(RandomAccessFile in, long offset) throws IOException
    {
        ETSAdditionalHeader h = new ETSAdditionalHeader();
        // The eight 4-byte ints below span offset+8 to offset+40; skipping 68 more bytes puts the
        // background colour at offset+108.
        in.seek(offset+8); // skip the first 8 bytes of the header
        h.setComponentType(VirtualImageUtils.readLittleEndianInt(in));
        h.setComponentCount((short) VirtualImageUtils.readLittleEndianInt(in));
        h.setColourSpace(VirtualImageUtils.readLittleEndianInt(in));
        h.setCompressionType(VirtualImageUtils.readLittleEndianInt(in));
        h.setQuality(VirtualImageUtils.readLittleEndianInt(in));
        h.setTileWidth(VirtualImageUtils.readLittleEndianInt(in));
        h.setTileHeight(VirtualImageUtils.readLittleEndianInt(in));
        h.setTileDepth(VirtualImageUtils.readLittleEndianInt(in));
        in.skipBytes(68); // skip parameters not used here
        // The background colour is stored as three unsigned bytes in R, G, B order, each in the
        // range 0-255.
        int r = in.readUnsignedByte();
        int g = in.readUnsignedByte();
        int b = in.readUnsignedByte();
        h.setBackgroundColor(new Color(r,g,b));
        return h;
    }

    /**
     * Stores all the tile location information, grouped by layer, so the data of a tile can be
     * found quickly.
     */
    protected static class DescriptorSet
    {
        /**
         * Maps each layer index to its descriptors; the TreeMap keeps them sorted by layer.
         */
        Map<Integer, LayerDescriptors> descriptors = new TreeMap<>();
        /**
         * Starts at -1 so that an empty set reports a layer count of 0.
         */
        int maxLayer = -1;

        /**
         * Update the descriptor set with a new location for a tile
         */
        public void addTile(int layer, int x, int y, int pos, long buffPos, int buffSize)
        {
            // The first tile seen for a layer creates that layer's LayerDescriptors; later tiles
            // are added to the same object.
            if (!descriptors.containsKey(layer)) {
                descriptors.put(layer, new LayerDescriptors(layer));
                if (layer > maxLayer) {
                    maxLayer = layer;
                }
            }
            descriptors.get(layer).addTile(x, y, pos, buffPos, buffSize);
        }

        public LayerDescriptors getDescriptor(int layer)
        {
            // Returns null for a layer that has no tiles.
            return descriptors.get(layer);
        }

        /**
         * Number of layers, derived from the highest layer index seen
         */
        public int getLayerCount()
        {
            // The count is derived from the highest index seen, not from the number of map
            // entries: layers 0, 1 and 3 give 4, and createLayers then throws for the missing
            // layer 2.
            return maxLayer + 1;
        }

        @Override public String toString()
        {
            return "DescriptorSet{" +
                   "descriptors=" + descriptors.toString() +
                   ", maxLayer=" + maxLayer +
                   '}';
        }
    }

    protected DescriptorSet readDescriptorSets(RandomAccessFile in,
                                               long descriptorOffset,
                                               int descriptorCount) throws IOException, MScopeException
    {
        DescriptorSet list = new DescriptorSet();
        // The stream shares the RandomAccessFile's descriptor and therefore its file position, so
        // the seek below also positions this stream. Neither stream is closed here, because
        // closing it would close the shared descriptor.
        FileInputStream fis = new FileInputStream(in.getFD());

        in.seek(descriptorOffset);
        // The buffer reads ahead, so afterwards the reader's position is past the last record
        // consumed; EtsLayer seeks before each read, so this does not affect later reads.
        BufferedInputStream stream = new BufferedInputStream(fis, 65536);
        // Each record is a 4-byte dimensionality, that many 4-byte indices, an 8-byte offset, a
        // 4-byte size and 4 ignored bytes, so 20+4*dim bytes in total (32 for dim 3).
        for (int i = 0; i < descriptorCount; i++) {

            // each descriptor's dimensionality must match the one of the file header
            int dim = VirtualImageUtils.readLittleEndianInt(stream);
            if (dim != dimensions) {
                throw new IllegalArgumentException("Got dim of " + dim + " @" + i);
            }
            int[] indx = new int[dim];

            for (int idx = 0; idx < dim; idx++) {
                indx[idx] = VirtualImageUtils.readLittleEndianInt(stream);
            }
            long buffPos = VirtualImageUtils.readLittleEndianLong(stream);
            int buffSize = VirtualImageUtils.readLittleEndianInt(stream);
            VirtualImageUtils.readLittleEndianInt(stream);

            // The first two indices are x and y and the last is the layer. With dim 3 the position
            // is 0; with dim 4 or 5 it is the third index, so [5,2,1,0] gives x=5, y=2, pos=1,
            // layer 0.
            switch (dim) {
                case 3:
                    list.addTile(indx[indx.length - 1], indx[0], indx[1], 0, buffPos, buffSize);
                    break;
                case 4:
                case 5:
                    list.addTile(indx[indx.length - 1], indx[0], indx[1], indx[2], buffPos,
                              buffSize);
                    break;
                default:
                    // Only reached when the header itself gives a dimensionality other than 3, 4
                    // or 5, since any mismatch with the header has already thrown above.
                    throw new MScopeException("Cannot handle ETS files with a dimensionality of " + dim);
            }
        }
        return list;
    }

    /**
     * Creates one layer per descriptor set, halving size and scaling resolution per layer
     */
    protected void createLayers(DescriptorSet descriptorSets) throws MScopeException, IOException
    {
        // readAdditionalHeader must have run first, because every layer takes its tile size and
        // decode settings from it.
        if (additionalHeader == null) {
            throw new NullPointerException("AdditionalHeader");
        }

        // iterate over each of the found layers
        for (int layerIdx = 0; layerIdx < descriptorSets.getLayerCount(); layerIdx++) {
            // Layer indices must be contiguous from 0; a gap stops the build with an exception.
            if (descriptorSets.getDescriptor(layerIdx) == null) {
                throw new NullPointerException("DescriptorSet for layer " + layerIdx + " of " +
                                                   descriptorSets.getLayerCount());
            }
            LayerDescriptors descriptor = descriptorSets.getDescriptor(layerIdx);

            // the actual width and height are based on division by layer exponents
            int width = getWidth() / (1 << layerIdx);
            int height = getHeight() / (1 << layerIdx);

            // Every layer receives the same reader, so each tile read has to take its lock.
            EtsLayer layer = new EtsLayer(layerIdx,
                                          width,
                                          height,
                                          descriptor,
                                          additionalHeader,
                                          reader);

            // Microns per pixel double per level while magnification halves by integer division,
            // so 20 gives 10, 5 and 2 for layers 1 to 3.
            layer.setResolution(getResolution() * (1 << layerIdx));
            layer.setMagnification(getMagnification() / (1 << layerIdx));

            layers.add(layer);
        }
    }

    @Override public void setResolution(double resolution)
    {
        super.setResolution(resolution);

        // Before open the layer list is empty and the loop does nothing; afterwards it applies the
        // same doubling that createLayers used.
        for (int layerId = 0; layerId < getLayerCount(0); layerId++) {
            this.layers.get(layerId).setResolution(resolution * (1 << layerId));
        }
    }

    @Override public void setMagnification(int magnification)
    {
        super.setMagnification(magnification);

        for (int layerId = 0; layerId < getLayerCount(0); layerId++) {
            // Integer division again, so a magnification of 40 gives 5 at layer 3.
            this.layers.get(layerId).setMagnification(magnification / (1 << layerId));
        }
    }
}
