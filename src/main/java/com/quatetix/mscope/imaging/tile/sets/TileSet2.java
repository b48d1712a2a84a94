package com.quatetix.mscope.imaging.tile.sets;

import com.quatetix.mscope.imaging.tile.TileIndex;

import java.util.Collections;

/**
 * The tiles needed for a view, as one tile set per image shown, counted by image kind (fluorescence or other).
 */
public interface TileSet2 {

    /** No tiles at all. */
    TileSet2 EMPTY = new TileSet2() {
        @Override
        public Iterable<TileSet> getTileSets() {
            return Collections.emptyList();
        }

        @Override
        public boolean containsTile(TileIndex tileIndex) {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public int getFluorescenceCount() {
            return 0;
        }

        @Override
        public int getOtherCount() {
            return 0;
        }

        @Override
        public String toString() {
            return "Tile Set - empty";
        }
    };

    /** The tile set of each image, in painting order. */
    Iterable<TileSet> getTileSets();

    boolean containsTile(TileIndex tileIndex);

    boolean isEmpty();

    /** How many of the tile sets belong to fluorescence images. */
    int getFluorescenceCount();

    /** How many of the tile sets belong to other (bright field, overview) images. */
    int getOtherCount();
}
