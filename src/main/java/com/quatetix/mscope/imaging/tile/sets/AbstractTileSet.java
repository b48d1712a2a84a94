/*
 * Base for tile sets that stores the slide, tile region, resolution, level and scale and compares
 * them against any TileSet. Subclasses supply the tiles themselves, and hasSameTiles lets them
 * extend equality with an order-independent comparison of the tiles.
 */
package com.quatetix.mscope.imaging.tile.sets;

import viewer.display.PhysicalImage3;

import com.quatetix.mscope.common.media.MediaRegion;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.util.Collections;
import java.util.List;

public abstract class AbstractTileSet implements TileSet {

    protected final PhysicalImage3 slide;
    protected final MediaRegion region;
    private final double resolution;
    private final int level;
    private final double scale;

    protected AbstractTileSet(PhysicalImage3 slide, MediaRegion region, double resolution, int level, double scale) {
        this.slide = slide;
        this.region = region;
        this.resolution = resolution;
        this.level = level;
        this.scale = scale;
    }

    @Override
    public PhysicalImage3 getSlide() {
        return slide;
    }

    @Override
    public MediaRegion getRegion() {
        return this.region;
    }

    @Override
    public double getResolution() {
        return this.resolution;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public double getScale() {
        return this.scale;
    }

    /**
     * Accepts any TileSet, not only subclasses, so the other side's fields are read through the
     * interface getters.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TileSet)) return false;

        TileSet set = (TileSet) o;

        if (level != set.getLevel()) return false;
        // Double.compare rather than == makes NaN equal NaN and keeps 0.0 apart from -0.0.
        if (Double.compare(set.getScale(), scale) != 0) return false;
        if (Double.compare(set.getResolution(), resolution) != 0) return false;
        if (slide != null ? !slide.equals(set.getSlide()) : set.getSlide() != null) return false;
        if (region != null ? !region.equals(set.getRegion()) : set.getRegion() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = slide != null ? slide.hashCode() : 0;
        result = 31 * result + (region != null ? region.hashCode() : 0);
        // The != test treats -0.0 like 0.0, so both hash to 0; any other value folds its 64-bit
        // pattern into an int by XOR of its high and low halves.
        long temp = resolution != +0.0d ? Double.doubleToLongBits(resolution) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + level;
        temp = scale != +0.0d ? Double.doubleToLongBits(scale) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Copies both tile listings into lists and sorts them by TileIndex's natural order, so sets
     * holding the same tiles in different iteration orders compare equal; duplicates in a listing
     * still count.
     */
    protected static boolean hasSameTiles(TileSet set1, TileSet set2) {
        List<TileIndex> tIxs1 = CollectionUtils.toList(set1.allTiles());
        Collections.sort(tIxs1);

        List<TileIndex> tIxs2 = CollectionUtils.toList(set2.allTiles());
        Collections.sort(tIxs2);

        return tIxs1.equals(tIxs2);
    }

}
