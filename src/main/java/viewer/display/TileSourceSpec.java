package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;

/**
 * Names a source of tiles: the layer of a slide file and the scale the tiles are wanted at. Used as a cache key,
 * so equal specs name the same tiles.
 */
public final class TileSourceSpec {

    private final LevelIndex levelIndex;
    private final double scale;

    public TileSourceSpec(LevelIndex levelIndex, double scale) {
        this.levelIndex = levelIndex;
        this.scale = scale;
    }

    public LevelIndex getLevelIndex() {
        return levelIndex;
    }

    public double getScale() {
        return scale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TileSourceSpec)) {
            return false;
        }
        TileSourceSpec that = (TileSourceSpec) o;
        return Double.compare(scale, that.scale) == 0 && levelIndex.equals(that.levelIndex);
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(scale);
        return 31 * levelIndex.hashCode() + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "TileSourceSpec {" + levelIndex + " at " + scale + "}";
    }
}
