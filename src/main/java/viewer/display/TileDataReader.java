/*
 * Reads tiles from the nested directory layout for one fixed quality. Each request loads a whole
 * tile file into memory, and a missing file yields an empty array instead of an error.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.TileDataSource;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class TileDataReader implements TileDataSource {
    private final MScopeDirLayout layout;
    private final float quality;

    TileDataReader(final File base, final float quality) {
        this.quality = quality;
        this.layout = new MScopeDirLayout(base);
    }

    @Override
    public byte[] readTile(final TileIndex index) throws IOException {
        File file = layout.getTileFile(index, quality);
        byte[] result;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                // The array is sized from the file length, so a single buffer holds the whole
                // tile.
                result = new byte[(int)file.length()];
                // A single read must return the full length; otherwise EOFException is thrown.
                if (in.read(result) != file.length()) {
                    throw new EOFException("Could not read all tile data");
                }
            }
        } else {
            // An empty array marks a tile with no file.
            result = new byte[0];
        }
        return result;
    }
}
