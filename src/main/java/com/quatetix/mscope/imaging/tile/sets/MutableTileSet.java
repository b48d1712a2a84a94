/*
 * A tile set whose tiles start as every column and row of the region minus a removal list, and can
 * be shrunk later with removeTiles. Tiles live in a TreeSet, so listings follow TileIndex order
 * and duplicates collapse. Coverage is checked geometrically, by subtracting each tile's
 * slide-coordinate rectangle from the queried region.
 */
package com.quatetix.mscope.imaging.tile.sets;

import viewer.display.PhysicalImage3;

import com.quatetix.mscope.common.media.MediaRegion;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileMapper;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class MutableTileSet extends AbstractTileSet {

    private final Set<TileIndex> tiles = new TreeSet<>();

    public MutableTileSet(PhysicalImage3 slide, MediaRegion region, Collection<? extends TileIndex> remove, double resolution,
            int level, double scale) {
        super(slide, region, resolution, level, scale);
        // The super call has already set the slide field that fillTiles uses to build each
        // TileIndex.
        fillTiles(region, remove);
    }

    private void fillTiles(MediaRegion region, Collection<? extends TileIndex> remove) {
        // The ranges are half-open: region x=2, width=2, y=3, height=1 yields tiles (2,3) and
        // (3,3).
        for (int ix = region.getX(); ix < region.getWidth() + region.getX(); ix++) {
            for (int iy = region.getY(); iy < region.getHeight() + region.getY(); iy++) {
                tiles.add(new TileIndex(slide.getTileSource(), new TileCoordinate(ix, iy)));
            }
        }
        removeTiles(remove);
    }

    /**
     * Tiles not in the set are ignored; a null collection makes removeAll throw
     * NullPointerException.
     */
    public void removeTiles(Collection<? extends TileIndex> tiles) {
        this.tiles.removeAll(tiles);
    }

    @Override
    public Iterable<TileIndex> spiralOrder() {
        // There is no spiral ordering here; this yields the same TreeSet order as allTiles.
        return allTiles();
    }

    @Override
    public Iterable<TileIndex> allTiles() {
        // A read-only view, not a copy, so later removeTiles calls show through it.
        return Collections.unmodifiableSet(tiles);
    }

    @Override
    public boolean containsTile(TileIndex tIx) {
        return tiles.contains(tIx);
    }

    @Override
    public int tileCount() {
        return tiles.size();
    }

    @Override
    public boolean coversRegion(MediaRegion region) {
        Area ixTest = toArea(region);
        // Stops at the first tile that leaves nothing uncovered; an empty tile set always gives
        // false, even for a zero-size region.
        for (TileIndex tIx : allTiles()) {
            MediaRegion frframe = TileMapper.tileToMediaRegion(tIx.getCoordinate().getX(),
                    tIx.getCoordinate().getY(), slide);
            ixTest.subtract(toArea(frframe));
            if (ixTest.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public Area toArea(MediaRegion region) {
        return new Area(
                new Rectangle(region.getX(), region.getY(), region.getWidth(), region.getHeight()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!super.equals(o)) {
            return false;
        }
        if (o instanceof TileSet) {
            return hasSameTiles(this, (TileSet)o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (tiles != null ? tiles.hashCode() : 0);
        return result;
    }

}
