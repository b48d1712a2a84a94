/*
 * Tiled TIFF layer used by the MetaSystems reader, differing from its base only in how resolution
 * is read and how the tile count is checked.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffLayer;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.renderable.ParameterBlock;

class MetaSystemsTiffTile
        extends TiffLayer {
    public MetaSystemsTiffTile(SeekableStream stream, int series, int level, TIFFDirectory2GB directory, ParameterBlock param) {
        super(stream, series, level, directory, param);
    }

    @Override
    protected void readResolution(TIFFDirectory2GB directory, int level) {
        // Resolution comes from TIFF tag 282 (XResolution), with 0.0 when the tag is absent.
        setResolution(TiffUtils.getDoubleField(directory, 282, 0.0D));
    }

    @Override
    protected boolean hasConsistentTileCount() {
        // Allows either an exact grid or one extra row of tiles: a 4 by 3 grid passes with 12 or
        // with 16 byte counts.
        return (this.tilesX * this.tilesY == this.byteCounts.length) || (this.tilesX * (1 + this.tilesY) == this.byteCounts.length);
    }
}
