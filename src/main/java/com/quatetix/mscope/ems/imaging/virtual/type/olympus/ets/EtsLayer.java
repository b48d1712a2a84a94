/*
 * Serves one pyramid level of an ETS image, finding each tile's bytes through that level's
 * LayerDescriptors. getTile creates a light EtsTile that holds only its coordinates and the decode
 * settings copied from the additional header. The tile's bytes are read only when they are asked
 * for, by seeking in the reader shared with the other layers while holding its lock. Uncompressed
 * tiles can be decoded into a BufferedImage using an interleaved raster and a component colour
 * model built from the component type, component count and colour space. Compressed tiles report
 * themselves as encoded and refuse to decode, leaving only their raw bytes.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.olympus.ets;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class EtsLayer extends AbstractLayerImage
{
    private static final Logger logger = Logger.getLogger(EtsLayer.class);
    /**
     * Tile locations for this level only.
     */
    private LayerDescriptors descriptors;
    /**
     * Shared with every other layer of the image; any seek followed by a read must happen under
     * its lock.
     */
    private LockableRandomAccessFile reader;

    // additionalHeader fields that specify how to decode the tiles
    private ETSAdditionalHeader.ComponentType componentType;
    /**
     * Samples per pixel; used as the number of bands and as the pixel stride of the decoded
     * raster.
     */
    private short componentCount;
    private ETSAdditionalHeader.CompressionType compressionType;
    private ETSAdditionalHeader.ColourSpace colourSpace;


    public EtsLayer(int layerIndex, int layerWidth, int layerHeight,
                    LayerDescriptors descriptors, ETSAdditionalHeader header,
                    LockableRandomAccessFile reader)
        throws MScopeException, IOException
    {
        // The tile width and height come from the additional header, so every layer of an image
        // uses the same tile size.
        super(LevelIndex.of(layerIndex), layerWidth, layerHeight, header.getTileWidth(), header.getTileHeight(), 0.0F, 0.0F);
        this.descriptors = descriptors;
        this.reader = reader;

        componentType = header.getComponentType();
        componentCount = header.getComponentCount();
        compressionType = header.getCompressionType();
        colourSpace = header.getColourSpace();
    }

    @Override public String getName(boolean includeLayerName) throws MScopeException, IOException
    {
        return "Olympus ETS Layer " + layerId.getLayer() + ", width " + width + ", height " + height;
    }

    @Override public String getImageId() throws MScopeException
    {
        return VirtualImageUtils.ImageType.OLYMPUS_ETS.getManufacturer();
    }

    @Override
    public Tile getTile(TileIndex index) throws MScopeException, TileIndexException
    {
        // Creating the tile does no I/O. The layer number comes from the descriptors rather than
        // from layerId.
        return new EtsTile(index.getX(),
                           index.getY(),
                           descriptors.getLayer(),
                           componentType,
                           componentCount,
                           compressionType,
                           colourSpace);
    }

    /**
     * Reads the stored bytes of the tile at x, y in the given layer, or an empty array if the
     * tile has no descriptor.
     */
    protected byte[] readTileBytes(int x, int y, int layer) throws IOException, MScopeException
    {
        // A tile with no descriptor gives an empty array rather than null, even though the log
        // message says null.
        LayerDescriptors.TileLocation descriptor = descriptors.findTile(x, y, layer);
        if (descriptor == null) {
            if(logger.isDebugEnabled()){
                logger.debug("Cannot find tile information for (" + x + "," + y + "," + layer + "), " +
                                 "returning null tile");
            }
            return new byte[0];
        }

        long start = descriptor.offset;
        int length = descriptor.length;
        // The lock is taken before the seek so that no other layer can move the shared position
        // before the read, and the finally block releases it even when the read fails.
        reader.getLock().lock();
        try {
            byte[] data = new byte[length];
            reader.seek(start);

            // A single read call is made with no retry loop, so a short read, or -1 at end of
            // file, ends in the exception below.
            int amountRead = reader.read(data);

            if (amountRead != length) {
                throw new MScopeException("Could only read " + amountRead + " of " + length + " bytes " +
                                                  "for tile (" + x + "," + y + "," + layer + ") " +
                                                  "at position " + start);
            }

            return data;
        } finally {
            reader.getLock().unlock();
        }
    }

    /**
     * Represents an individual tile of an EtsLayer, located by x, y and layer.
     */
    private class EtsTile extends AbstractTileResult
    {
        private int x, y, layer;
        private ETSAdditionalHeader.ComponentType componentType;
        private short componentCount;
        private ETSAdditionalHeader.CompressionType compressionType;
        private ETSAdditionalHeader.ColourSpace colourSpace;


        private EtsTile(int x, int y, int layer,
                        ETSAdditionalHeader.ComponentType componentType,
                        short componentCount,
                        ETSAdditionalHeader.CompressionType compressionType,
                        ETSAdditionalHeader.ColourSpace colourSpace)
        {
            this.x = x;
            this.y = y;
            this.layer = layer;
            this.componentType = componentType;
            this.componentCount = componentCount;
            this.compressionType = compressionType;
            this.colourSpace = colourSpace;
        }

        /**
         * Each call reads the bytes from the file again; nothing is cached in the tile.
         */
        @Override public byte[] getRawData()
            throws IOException, MScopeException
        {
            return readTileBytes(x, y, layer);
        }

        @Override public boolean isEncoded()
        {
            // Only RAW counts as not encoded; every other compression type is reported as encoded.
            if (compressionType == ETSAdditionalHeader.CompressionType.RAW) {
                return false;
            }

            return true;
        }

        @Override public BufferedImage getImage()
            throws IOException, MScopeException
        {
            // Compressed tiles are rejected here; their bytes are only available through
            // getRawData.
            if (compressionType != ETSAdditionalHeader.CompressionType.RAW) {
                throw new MScopeException("Only for tile with no image compression, " +
                                              "tile is compressed with " + compressionType.toString());
            }
            byte[] imageAsBytes = getRawData();
            BufferedImage image;
            // Only 8-bit and 16-bit unsigned samples are decoded.
            switch (componentType) {
                case UNSIGNED_CHAR:
                    image = decodeUnsignedChar(imageAsBytes);
                    break;
                case UNSIGNED_SHORT:
                    image = decodeUnsignedShort(imageAsBytes);
                    break;
                default:
                    throw new MScopeException("Currently not handling ETS tiles with a componentType of " + componentType.toString());
            }
            return image;
        }
    }

    private BufferedImage decodeUnsignedShort(byte[] imageAsBytes)
        throws MScopeException
    {
        // Each sample takes 2 bytes, so an odd length cannot be split into whole samples.
        if (imageAsBytes.length % 2 != 0) {
            logger.debug("Component type is unsigned short but imageAsBytes is odd: "
                             + imageAsBytes.length);
            throw new MScopeException("Component type is unsigned short but imageAsBytes is odd: "
                                          + imageAsBytes.length);
        }
        short[] shorts = new short[imageAsBytes.length / 2];
        // Byte pairs are read little-endian, so the bytes 0x34, 0x12 become the sample 0x1234.
        ByteBuffer.wrap(imageAsBytes)
                  .order(ByteOrder.LITTLE_ENDIAN)
                  .asShortBuffer()
                  .get(shorts);
        DataBufferUShort buf = new DataBufferUShort(shorts, shorts.length);
        return createImage(buf);
    }

    private BufferedImage decodeUnsignedChar(byte[] imageAsBytes)
        throws MScopeException
    {
        // The bytes are used directly as samples, one byte per sample.
        DataBufferByte buf = new DataBufferByte(imageAsBytes, imageAsBytes.length);
        return createImage(buf);
    }

    private BufferedImage createImage(DataBuffer buf)
        throws MScopeException
    {
        // Interleaved rasters require that the DataBuffer type match the ComponentColorModel type
        WritableRaster raster = Raster.createInterleavedRaster(buf, layerWidth, layerHeight,
                                                               layerWidth * componentCount, componentCount,
                                                               getBandOffsets(), null);
        // One component is treated as grey; any other count uses sRGB.
        ColorSpace colorSpace = ColorSpace.getInstance(componentCount == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        boolean hasAlpha = componentCount == 4;
        // opaque unless a fourth channel is present, which is taken as alpha
        ColorModel colorModel = new ComponentColorModel(colorSpace, getBitDepths(), hasAlpha,
                                                        false, hasAlpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE,
                                                        getDataType());
        // The premultiplied flag is taken from the colour model, which was built with false.
        return new BufferedImage(colorModel, raster, colorModel.isAlphaPremultiplied(), null);
    }

    private int[] getBandOffsets()
    {
        // With BGR the first stored byte is blue, so red is read at offset 2 and blue at offset 0.
        if (componentCount == 3) {
            switch (colourSpace) {
                case BGR:
                    return new int[] { 2, 1, 0 };
                case RGB:
                    return new int[] { 0, 1, 2 };
                default:
                    logger.warn("Generating bandOffsets: Unsupported colourSpace: " + colourSpace.toString() +
                                    " with componentCount of " + componentCount + ", defaulting to RGB");
                    return new int[] { 0, 1, 2 };
            }
        }

        // make an auto incrementing array
        int[] bandOffsets = new int[componentCount];
        for (int i = 0; i < componentCount; i++) {
            bandOffsets[i] = i;
        }
        logger.warn("Generating bandOffsets: Unsupported componentCount: " + componentCount +
                        " with colourSpace of " + colourSpace.toString() + ", defaulting to auto-generated" +
                        Arrays.toString(bandOffsets));
        return bandOffsets;
    }

    private int getDataType()
        throws MScopeException
    {
        // The type must match the buffer built by the decode methods: bytes for UNSIGNED_CHAR and
        // unsigned shorts for UNSIGNED_SHORT.
        switch (componentType) {
            case UNSIGNED_CHAR:
                return DataBuffer.TYPE_BYTE;
            case UNSIGNED_SHORT:
                return DataBuffer.TYPE_USHORT;
            default:
                throw new MScopeException("Currently not handling ETS tiles with a componentType of " + componentType.toString());
        }
    }

    private int[] getBitDepths()
        throws MScopeException
    {
        int bitDepth;
        switch (componentType) {
            case UNSIGNED_CHAR:
                bitDepth = 8;
                break;
            // Guess, not sure
            case UNSIGNED_SHORT:
                // For 16-bit samples each component is declared as 10 bits.
                bitDepth = 10;
                break;
            default:
                throw new MScopeException("Unable to guess bitdepth for componentType of " + componentType.toString());
        }

        // One entry per band, as the colour model needs one bit depth for each component.
        int[] bitDepths = new int[componentCount];
        for (int i = 0; i < componentCount; i++) {
            bitDepths[i] = bitDepth;
        }

        return bitDepths;
    }
}
