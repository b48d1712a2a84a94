package viewer.display;

import com.quatetix.mscope.common.NumberUtil;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.imaging.tile.LoadedTile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.util.List;

/**
 * Paints an arbitrary group of {@link TileSet}s contained within a rectangular
 * region in the current coordinate system. The painted result can be obtained
 * through the {@link #render(BufferedImage)} method.
 */
class FluorescenceMerger implements Renderer
{
    private final MediaScale   region;
    private final TileSet2 tileSets;
    private final TileSource tileLoader;
    private int processedCount = 0;

    /**
     * Creates a new segment painter for the given {@link TileSet}s within the
     * specified {@link MediaScale region}.
     *
     * @param region
     *            the minimal {@code MediaScale} where the painted region should
     *            eventually go; typically the screen size or part of it; may not
     *            be {@code null}
     * @param tileSets
     *            the {@code TileSet}s specifying the image data to paint; may
     *            not be {@code null}
     * @param tileLoader A {@link TileSource} to load the tiles
     */
    FluorescenceMerger(final MediaScale region, final TileSet2 tileSets, final TileSource tileLoader) throws MScopeException
    {
        this.region = region;
        this.tileLoader = tileLoader;
        this.tileSets = tileSets;
    }


    @Override
    public void render(final BufferedImage image)
    {
        // Pixels are written as packed ints straight into the backing array, so both an RGB8
        // layout and an int buffer are required.
        SlideImages.validateRgb8(image);
        final DataBuffer db = image.getRaster().getDataBuffer();
        if (db.getDataType() != DataBuffer.TYPE_INT) throw new IllegalArgumentException("Input image has to be of type INT for fluorescence channels to be merged, but is " + db.getDataType() + ".");

        final List<TileSet> tileSetList = CollectionUtils.toList(tileSets.getTileSets());
        // Compile a list of fluorescence layer parameters the same order as the TileSets are stored
        final int nChannels = tileSetList.size();
        // Per-channel parameters share their index with tileSetList, so channel n always uses tile
        // set n.
        final boolean[] applyScale = new boolean[nChannels];
        final double[] offset = new double[nChannels];
        final double[] factor = new double[nChannels];
        for (int channel = 0; channel < nChannels; channel++)
        {
            final TileSet tileSet = tileSetList.get(channel);
            offset[channel] = tileSet.getLevel();
            // The scale is an exponent: 0 gives factor 1, 1 gives 2, -1 gives 0.5.
            factor[channel] = Math.pow(2, tileSet.getScale());
            applyScale[channel] = factor[channel] != 0.0 || offset[channel] != 0.0;
        }
        // The tiles of the first channel define the tile bounds for all channels
        final TileSet reference = tileSetList.get(0);

        // Assumes one int per pixel and no row padding in the destination.
        final int imageScanlineStride = image.getWidth();
        final int[] dstData = ((DataBufferInt) db).getData();
        for (final TileIndex tile : reference.allTiles())
        {
            final MediaScale tileBounds = SlideImages.computeTileBounds(tile.getX(), tile.getY(),reference.getSlide());
            // Skips tiles wholly outside the region; tiles that only touch its edge are still
            // processed.
            if (tileBounds.getX() > region.getMaxX() || tileBounds.getY() > region.getMaxY() || tileBounds.getMaxX() < region.getX() || tileBounds.getMaxY() < region.getY())
                continue;

            // Overlap clipping, e.g. region x 1000 and tile x 900 with width 256 give xskip 100,
            // xoff 0 and w at most 156; tile x 1200 gives xskip 0 and xoff 200.
            final int xskip = Math.max(region.getX() - tileBounds.getX(),0); // Tile offset
            final int yskip = Math.max(region.getY() - tileBounds.getY(),0); // Tile offset
            final int xoff = Math.max(tileBounds.getX() - region.getX(),0); // Image offset
            final int yoff = Math.max(tileBounds.getY() - region.getY(),0); // Image offset
            final int w = Math.min(tileBounds.getWidth() - xskip, image.getWidth() - xoff);
            final int h = Math.min(tileBounds.getHeight() - yskip, image.getHeight() - yoff);
            int scanlineStride = 0;
            final int[][] srcData = new int[nChannels][];
            for (int channel = 0; channel < nChannels; channel++)
            {
                try
                {
                    final TileSet tileSet = tileSetList.get(channel);
                    // Each channel loads the tile at the reference coordinate, but through its own
                    // slide's tile source.
                    final TileData data = loadTile(new TileIndex(tileSet.getSlide().getTileSource(), tile.getCoordinate()),tileBounds);
                    if (data.loaded)
                        processedCount++;
                    if (!data.hasImage)
                    {
                        // A channel without an image is left out of the maximum below.
                        srcData[channel] = null;
                        continue;
                    }
                    final BufferedImage srcImage = data.image;
                    SlideImages.validateRgb8(srcImage);
                    final DataBuffer sdb = srcImage.getRaster().getDataBuffer();
                    if (sdb.getDataType() != DataBuffer.TYPE_INT) throw new IllegalArgumentException("Tile image has to be of type INT for fluorescence channels to be merged, but is " + sdb.getDataType() + ".");
                    srcData[channel] = ((DataBufferInt) sdb).getData();
                    // The stride comes from the first channel with an image; the other channels
                    // are read with the same stride.
                    if (scanlineStride == 0) scanlineStride = srcImage.getWidth();
                }
                catch (final Exception e)
                {
                    // Any failure, including the format check, aborts the whole render rather than
                    // just this tile.
                    throw new RuntimeException(e);
                }
            }

            if (scanlineStride == 0)
                continue; // Nothing to see in this tile...

            final int ymax = yskip + h;
            final int xmax = xskip + w;
            for (int y = yskip; y < ymax; y++)
            {
                final int sy = y * scanlineStride;
                final int dy = (yoff + y - yskip) * imageScanlineStride;
                for (int x = xskip; x < xmax; x++)
                {
                    final int i = sy + x;
                    // Starting at 0 means pixels with no contributing channel become black.
                    int rMax = 0, gMax = 0, bMax = 0; // Pixel value to set in the final composite image
                    for (int channel = 0; channel < nChannels; channel++)
                    {
                        if (srcData[channel] == null) continue;

                        // Separate the three color values from the ARGB-encoded pixel value of the current channel:
                        int ir = (srcData[channel][i] & 0xFF0000) >> 16;
                        int ig = (srcData[channel][i] & 0x00FF00) >> 8;
                        int ib = srcData[channel][i] & 0x0000FF;

                        // Apply level and scale to the ARGB source pixels:
                        if (applyScale[channel])
                        {
                            // Scale and clamp...
                            ir = (int) (ir * factor[channel] + offset[channel] + 0.5);
                            // Clamps to [0..255], e.g. 200 with factor 2 and level 10 gives 410,
                            // which becomes 255.
                            ir = ir > 0 ? ir < 255 ? ir : 255 : 0;
                            ig = (int) (ig * factor[channel] + offset[channel] + 0.5);
                            ig = ig > 0 ? ig < 255 ? ig : 255 : 0;
                            ib = (int) (ib * factor[channel] + offset[channel] + 0.5);
                            ib = ib > 0 ? ib < 255 ? ib : 255 : 0;
                        }
                        // Take maximum pixel value for each color separately:
                        rMax = ir > rMax ? ir : rMax;
                        gMax = ig > gMax ? ig : gMax;
                        bMax = ib > bMax ? ib : bMax;
                    }

                    // The high byte is written as 0, so no alpha value is carried over.
                    dstData[dy + xoff + (x - xskip)] = (rMax << 16) | (gMax << 8) | bMax;
                }
            }
        }
    }

    /**
     * Same three outcomes as the segment painters, but the bounds come from the caller instead of
     * the tile.
     */
    protected TileData loadTile(final TileIndex tileIndex, MediaScale bounds) throws Exception
    {
        final LoadedTile tile = tileLoader.loadTile(tileIndex);
        if (tile == null)
            return new TileData(false);
        else if (tile.getImage() == null)
            return new TileData(true);
        return new TileData(tile.getImage(), bounds, true);
    }


    @Override
    public int getProgress()
    {
        int total = 0;
        for (TileSet ts : tileSets.getTileSets())
            total += ts.tileCount();
        // The total covers all sets, e.g. three sets of 20 tiles with 30 loads give 50.
        return NumberUtil.clamp(processedCount * 100 / total, 0, 100);
    }
}
