/*
 * Builds the composite tile set for a viewport. It asks the ImageSelection for images, works out
 * for each image the tile columns and rows that meet the requested area, and wraps each range in a
 * tile set carrying the selection's weight, layer and quality. On an unscaled viewport where every
 * image is plain (no alpha colour, not HR_FLUORESCENCE, weight exactly 1.0), tiles already covered
 * by earlier sets are left out of later ones. The list of sets is reversed before it goes into a
 * CompositeTileSet.
 */
package com.quatetix.mscope.imaging.util;

import viewer.display.PhysicalImage3;
import viewer.display.ImageLayer;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaRegion;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;
import com.quatetix.mscope.imaging.tile.TileMapper;
import com.quatetix.mscope.imaging.tile.TilePosition;
import com.quatetix.mscope.imaging.tile.TileReference;
import com.quatetix.mscope.imaging.tile.sets.CompositeTileSet;
import com.quatetix.mscope.imaging.tile.sets.MutableTileSet;
import com.quatetix.mscope.imaging.tile.sets.RectangularTileSet;
import com.quatetix.mscope.imaging.tile.sets.TileSet;
import com.quatetix.mscope.imaging.tile.sets.ViewportTileSet;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class DefaultTileSetBuilder implements TileSetBuilder {
    private static final Logger LOG = Logger.getLogger(DefaultTileSetBuilder.class);

    public DefaultTileSetBuilder() {
    }

    @Override
    public ViewportTileSet buildTileSet(ImageLayer viewport,
                                        MediaScale area,
                                        ImageSelection imageSelection) {
        List<TileSet> tileSets = new LinkedList<TileSet>();
        // images is walked twice below, so the selection must return an Iterable that can be
        // iterated more than once.
        Iterable images = imageSelection.getImages(viewport);

        // Stays true only if every selected image has no alpha colour, is not HR_FLUORESCENCE and
        // has weight exactly 1.0. The first image that fails any of these tests ends the scan, and
        // with no images the flag stays true.
        boolean allRectangular = true;
        for (PhysicalImage3 physicalImage : (Iterable<PhysicalImage3>)images) {
            if (physicalImage.getTile().getAlphaColour() != null ||
                    physicalImage.getImageType() == ImageType.HR_FLUORESCENCE ||
                    imageSelection.getWeight(physicalImage) != 1.0) {
                allRectangular = false;
                break;
            }
        }

        for (PhysicalImage3 physicalImage : (Iterable<PhysicalImage3>)images) {
            MediaRegion tiles = findTileRange(physicalImage, area);
            // Images whose segment misses the area get a 0 by 0 region from findTileRange and add
            // no tile set.
            if (tiles.isEmpty()) {
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Adding selection " + tiles + " for " + physicalImage.getTileSource() +
                          " (" + physicalImage.getPixelSize() + ")");
            }

            double weight = imageSelection.getWeight(physicalImage);
            int layer = imageSelection.getRowCount(physicalImage);
            double quality = imageSelection.getScale(physicalImage);

            // Exclusion is applied only on an unscaled viewport where every image passed the
            // checks above. Otherwise every image gets a full rectangular set, overlaps included.
            boolean mutable = !viewport.isScaled() && allRectangular;
            if (mutable) {
                // Tiles already covered by earlier tile sets are excluded from this one
                Collection<TileReference> excludeTiles = tileSets.isEmpty() ?
                                                         Collections.<TileReference>emptyList() :
                                                         collectTiles(tiles,
                                                                      physicalImage,
                                                                      tileSets);

                // With nothing to exclude a RectangularTileSet is enough, and a MutableTileSet is
                // used only when some tiles must be dropped. A set left with zero tiles is not
                // added.
                TileSet subTileSet = excludeTiles.isEmpty() ?
                                     new RectangularTileSet(physicalImage, tiles, weight, layer, quality) :
                                     new MutableTileSet(physicalImage,
                                                        tiles,
                                                        excludeTiles,
                                                        weight,
                                                        layer,
                                                        quality);
                if (subTileSet.tileCount() > 0) {
                    tileSets.add(subTileSet);
                }
            } else {
                RectangularTileSet subTileSet = new RectangularTileSet(physicalImage, tiles, weight, layer, quality);
                tileSets.add(subTileSet);
            }
        }

        // Reversal puts the set of the last added image first, so sets A, B, C become C, B, A; a
        // single set needs no reversal.
        if (tileSets.size() > 1) {
            Collections.reverse(tileSets);
        }

        return new CompositeTileSet(viewport, tileSets);
    }

    /**
     * Maps the given area onto the column and row range of the image's tiles,
     * widened by the maximum tile displacement in each direction.
     */
    public MediaRegion findTileRange(PhysicalImage3 image, MediaScale area) {
        MediaType2 grid = image.getRegion();
        MediaScale segment = image.getPixelSize();
        MediaOrigin physicalOffset = image.getOffset();
        ImageSize idealImageSize = image.getOverlap();
        ImageSize size = image.getDisplaySize();

        // A segment that does not meet the area yields a 0 by 0 region, so no tiles are taken from
        // it.
        if (!segment.intersects(area)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "Skipping segment " + image.getTileSource() + " (area: " + area + ", segment: " + segment +
                        ")");
            }
            return new MediaRegion(0, 0, 0, 0);
        }

        int paddingNorth =
                image.getMaxTileDisplacement().getDisplacement(MaximumTileDisplacement.Direction.NORTH);
        int paddingSouth =
                image.getMaxTileDisplacement().getDisplacement(MaximumTileDisplacement.Direction.SOUTH);
        int paddingEast =
                image.getMaxTileDisplacement().getDisplacement(MaximumTileDisplacement.Direction.EAST);
        int paddingWest =
                image.getMaxTileDisplacement().getDisplacement(MaximumTileDisplacement.Direction.WEST);

        // Start of the area in image-local pixels, moved back by the west or north padding and
        // clamped at 0.
        double originalX = Math.max(area.getX() - physicalOffset.getX() - paddingWest, 0);
        double originalY = Math.max(area.getY() - physicalOffset.getY() - paddingNorth, 0);

        // End of the area, moved out by the east or south padding but capped at the segment's far
        // edge, then made image-local.
        double maxX = Math.min(area.getMaxX() + paddingEast, segment.getMaxX()) - physicalOffset.getX();
        double maxY = Math.min(area.getMaxY() + paddingSouth, segment.getMaxY()) - physicalOffset.getY();

        int rasterWidth = idealImageSize.getWidth() - size.getWidth();
        int overlapHeight = idealImageSize.getHeight() - size.getHeight();

        // At a scale other than 1.0 the divisor for the start indices grows by one pixel; the end
        // indices always divide by the plain step.
        int edge = (image.getScale() == 1.0) ? 0 : 1;

        // Worked example along x: area x 100, offset 20 and west padding 5 give originalX 75. With
        // getOverlap width 600, display width 100 and scale 1.0 the step is 500, and since 75 is
        // not past 600, minColumn is floor(75 / 500) = 0.
        int minColumn =
                (int)Math.floor((originalX > idealImageSize.getWidth() ? originalX - size.getWidth() : originalX) /
                                (rasterWidth + edge));
        int minRow =
                (int)Math.floor((originalY > idealImageSize.getHeight() ? originalY - size.getHeight() : originalY) /
                                (overlapHeight + edge));
        // Continuing: area maxX 1300 plus east padding 5, under a segment maxX of 5000, minus
        // offset 20 gives 1285. Being past 600, this drops by the display width to 1185, and
        // ceil(1185 / 500) = 3, capped at the grid width, giving 3 columns from column 0.
        int localColumnMax =
                Math.min((int)Math.ceil((maxX > idealImageSize.getWidth() ? maxX - size.getWidth() : maxX) /
                                        rasterWidth), grid.getWidth());
        int localRowMax =
                Math.min((int)Math.ceil((maxY > idealImageSize.getHeight() ? maxY - size.getHeight() : maxY) /
                                        overlapHeight), grid.getHeight());

        return new MediaRegion(minColumn,
                               minRow,
                               localColumnMax - minColumn,
                               localRowMax - minRow);
    }

    /**
     * Lists a reference to each tile of the range whose media region, from TileMapper, is covered
     * by an earlier tile set. A tile covered by several sets is listed once per covering set.
     */
    private static Collection<TileReference> collectTiles(MediaRegion tiles,
                                                          PhysicalImage3 segment,
                                                          Iterable<TileSet> tileSets) {
        List<TileReference> exclude = new LinkedList<TileReference>();

        for (int column = tiles.getX(); column < tiles.getX() + tiles.getWidth(); column++) {
            for (int row = tiles.getY(); row < tiles.getY() + tiles.getHeight(); row++) {

                MediaRegion bounds = TileMapper.tileToMediaRegion(column, row, segment);
                for (TileSet set : tileSets) {
                    if (set.coversRegion(bounds)) {
                        exclude.add(new TileReference(segment.getTileSource(), new TilePosition(column, row)));
                    }
                }
            }
        }

        return exclude;
    }
}
