/*
 * An immutable tile set defined purely by its tile region. Membership and count are arithmetic on
 * the region's bounds, the full listing is built once and cached, and coverage is a rectangle
 * containment test after TileMapper maps the tile region into slide coordinates. Another
 * RectangularTileSet is equal when the shared fields match, while other TileSet kinds are compared
 * tile by tile.
 */
package com.quatetix.mscope.imaging.tile.sets;

import viewer.display.PhysicalImage3;

import com.quatetix.mscope.common.media.MediaRegion;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileMapper;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Concrete and immutable implementation of the TileSet.
 * </p>
 */
public class RectangularTileSet extends AbstractTileSet {

    /**
     * Filled on the first allTiles call and reused afterwards; region is final, so the listing
     * never changes.
     */
    private Iterable<TileIndex> cachedTiles = null;

    public RectangularTileSet(PhysicalImage3 slide, MediaRegion region, double resolution, int level, double scale) {
        super(slide, region, resolution, level, scale);
    }

    @Override
    public boolean containsTile(TileIndex tIx) {
        int x = tIx.getX();
        int y = tIx.getY();
        // Tiles from another tile source never match, and the bounds are half-open, e.g. region
        // x=2, width=3 accepts columns 2 to 4 but not 5.
        return tIx.getLayerKey().equals(slide.getTileSource())
                && x >= region.getX() && x < region.getX() + region.getWidth()
                && y >= region.getY() && y < region.getY() + region.getHeight();
    }

    @Override
    public int tileCount() {
        return region.getWidth() * region.getHeight();
    }

    @Override
    public Iterable<TileIndex> spiralOrder() {
        return new SpiralTileOrder(region, slide.getTileSource());
    }

    @Override
    public Iterable<TileIndex> allTiles() {
        if (cachedTiles == null) {
            // Column-major: every row of one column is added before the next column starts.
            List<TileIndex> newTiles = new ArrayList<>(tileCount());
            for (int ix = region.getX(); ix < region.getX() + region.getWidth(); ix++) {
                for (int iy = region.getY(); iy < region.getY() + region.getHeight(); iy++) {
                    newTiles.add(new TileIndex(slide.getTileSource(), new TileCoordinate(ix, iy)));
                }
            }
            cachedTiles = newTiles;
        }

        return cachedTiles;
    }

    @Override
    public boolean coversRegion(MediaRegion includedRegion) {
        // The tile region is mapped to slide coordinates first because includedRegion is tested
        // against slide coordinates.
        MediaRegion tsRegion = TileMapper.tileRegionToMediaRegion(region, slide);
        return coversRegion(tsRegion, includedRegion);
    }

    public boolean coversRegion(MediaRegion tsRegion, MediaRegion includedRegion) {
        Rectangle tsRect = toRectangle(tsRegion);
        Rectangle ixRect = toRectangle(includedRegion);
        // True only when includedRegion lies wholly inside the mapped tile region.
        return tsRect.contains(ixRect);
    }

    public Rectangle toRectangle(MediaRegion region) {
        return new Rectangle(region.getX(), region.getY(), region.getWidth(), region.getHeight());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!super.equals(o)) {
            return false;
        }
        // super.equals has already matched slide, region, level, scale and resolution, so two
        // RectangularTileSets need no tile listing.
        if (getClass() == o.getClass()) {
            RectangularTileSet that = (RectangularTileSet) o;
            return ObjectUtils.equalsSafe(region, that.region);
        } else if (o instanceof TileSet) {
            return hasSameTiles(this, (TileSet) o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only slide and region feed the hash, so sets that differ just in level, scale or
        // resolution share one; both fields must be non-null here.
        int result = slide.hashCode();
        result = 31 * result + region.hashCode();
        return result;
    }

}
