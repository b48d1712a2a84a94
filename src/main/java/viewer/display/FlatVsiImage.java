/*
 * Exposes one block of raw pixel data stored inside the VSI file as a single-layer image whose
 * only tile is a JPEG built on demand. The constructor takes the position, length and pixel size
 * from a VsiSource and passes them to the inner JpegTileImage, which shares the outer colour model
 * and metadata. On the first data request the tile reads its bytes from the file under the file's
 * lock, wraps them as an 8-bit three-band sRGB raster, re-encodes them as JPEG and caches the
 * result for every later call.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class FlatVsiImage extends AbstractVsiLayer {

    private JpegTileImage tileImage;
    /**
     * Byte length of the raw tile data, reported as this layer's data length.
     */
    private long size;
    /**
     * Set by the JpegTileImage constructor and used later when the raw bytes are wrapped in a
     * raster.
     */
    private ColorModel colorModel;

    public FlatVsiImage(final FrameGeometry frameGeometry, final int level, final double magnification,
                        final com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile source,
                        final com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiSource tileSource) throws MScopeException, IOException {
        super(frameGeometry, level, magnification);

        long offset = tileSource.getPosition();
        // Length and dimensions are narrowed to int by a cast, and the tile's read buffer is
        // allocated from this length.
        int tileSize = (int)tileSource.getDataLength();
        int width = (int)tileSource.getWidth();
        int height = (int)tileSource.getHeight();

        tileImage =  new JpegTileImage(width, height, source, offset, tileSize);
        size = tileSize;
    }

    @Override
    public long getDataLength() throws MScopeException {
        return size;
    }

    @Override
    public int getLayerCount() {
        return 1;
    }

    /**
     * There is only one layer, so the index is ignored and the same tile image is returned for any
     * i.
     */
    @Override
    public com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage getLayerAt(int i) throws IOException {
        return tileImage;
    }

    /**
     * Acts as both the layer image and its own single tile, so getTile returns this for any index.
     */
    private class JpegTileImage extends com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage implements com.quatetix.mscope.ems.imaging.virtual.Tile {
        private com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile source;
        private long offset;
        private int length;
        /**
         * JPEG bytes built by the first getRawData call and reused afterwards. The field is null
         * until then.
         */
        private byte[] jpegCache = null;

        private JpegTileImage(int width, int height, com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile source, long offset, int length) throws MScopeException, IOException {
            // Level 0, with the image size used for both the full and the tile dimensions, so the
            // whole image is one tile.
            super(com.quatetix.mscope.ems.imaging.virtual.LevelIndex.of(0), width, height, width, height, 0.f, 0.f);
            this.source = source;
            this.offset = offset;
            this.length = length;

            final ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
            // Three 8-bit components with no alpha, opaque, stored as bytes. Each pixel therefore
            // takes three bytes of the raw data.
            colorModel = new ComponentColorModel(
                    colorSpace,
                    new int[]{8, 8, 8},
                    false,
                    false,
                    Transparency.OPAQUE,
                    DataBuffer.TYPE_BYTE
            );
        }

        @Override
        public byte[] getEncodedData() throws IOException, MScopeException {
            // Encoded and raw data are the same cached JPEG bytes.
            return getRawData();
        }

        @Override
        public double getResolution()  {
            return FlatVsiImage.this.getMetadata().getAverageScale();
        }

        @Override
        public String getName(boolean abs) throws MScopeException, IOException {
            return "VSI Internal Flat Image";
        }

        @Override
        public com.quatetix.mscope.ems.imaging.virtual.Tile getTile(TileIndex index) throws MScopeException, TileIndexException {
            return this;
        }

        @Override
        public String getImageId() throws MScopeException {
            return VirtualImageUtils.ImageType.OLYMPUS_VSI.getManufacturer();
        }

        @Override
        public byte[] getRawData() throws IOException, MScopeException {

            // Only the first call touches the file; later calls return the cached JPEG.
            if(jpegCache == null){
                try {
                    // Holding the file's lock keeps the seek and the read together as one step on
                    // the shared file handle.
                    source.getLock().lock();
                    source.seek(offset);

                    // read raw pixel data in
                    final byte[] buffer = new byte[length];
                    source.read(buffer);

                    // wrap as an RGB image
                    final DataBufferByte dataBuffer = new DataBufferByte(buffer, buffer.length);
                    // The sample model from this colour model lays out width by height pixels of
                    // three interleaved bands. The buffer must therefore hold width*height*3
                    // bytes, e.g. 15000 for a 100x50 tile.
                    final WritableRaster raster = Raster.createWritableRaster(
                            colorModel.createCompatibleSampleModel(getWidth(), getHeight()), dataBuffer, null
                    );
                    final BufferedImage rgbImage = new BufferedImage(colorModel, raster, false, null);

                    // re-write data into a byte buffer (in JPEG form)
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // ImageIO's JPEG writer encodes the opaque RGB image into the in-memory
                    // stream.
                    ImageIO.write(rgbImage, "JPEG", baos);
                    jpegCache = baos.toByteArray();

                    baos.close();
                }
                finally {
                    // Unlocking in finally releases the lock even when the read or the encoding
                    // throws.
                    source.getLock().unlock();
                }
            }
            return jpegCache;
        }

        @Override
        public boolean isEncoded() {
            return true;
        }

        /**
         * Because isEncoded reports true and this method refuses to decode, callers must work with
         * the JPEG bytes.
         */
        @Override
        public BufferedImage getImage() throws IOException, MScopeException {
            throw new MScopeException("Only valid for uncompressed image ");
        }

        @Override
        public Point getOffset() {
            return new Point(-1, -1);
        }
    }
}
