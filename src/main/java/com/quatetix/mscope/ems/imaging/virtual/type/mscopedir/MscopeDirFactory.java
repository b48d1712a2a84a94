/*
 * Chooses a tile reader for a directory by testing its format, trying the quality-layer layout
 * before the indexed layout, so a directory that matches both opens as QualityLayerSource. A null
 * result means neither matched. Writing always uses the indexed layout, with no format test.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.mscopedir;

import viewer.display.IndexedTileSource;
import viewer.display.IndexedTileWriter;
import viewer.display.QualityLayerSource;

import java.io.File;

public class MscopeDirFactory {

    public static TileLayerSource open(File dir) {
        if (QualityLayerSource.isMScopeDir(dir)) {
            return new QualityLayerSource(dir);
        } else if (IndexedTileSource.isMScopeDir(dir)) {
            return new IndexedTileSource(dir);
        } else {
            return null;
        }
    }

    public static TileLayerWriter openScaled(File dir, float scale) {
        return new IndexedTileWriter(dir, scale);
    }
}
