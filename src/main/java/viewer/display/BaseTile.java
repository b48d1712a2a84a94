/*
 * Common abstract root for the tile types in this package; it adds nothing to Tile.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.Tile;

public abstract class BaseTile implements Tile {
}
