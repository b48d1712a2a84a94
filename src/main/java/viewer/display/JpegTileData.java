package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.io.IOException;

public class JpegTileData extends AbstractTileResult {
    private final TileSource3.TileInfo tileInfo;
    private final TileIndex tile;

    public JpegTileData(TileSource3.TileInfo tileInfo, TileIndex tile) {
        this.tileInfo = tileInfo;
        this.tile = tile;
    }

    @Override
    public byte[] getRawData() throws IOException, MScopeException {
        return tileInfo.readTile(tile.getX(), tile.getY());
    }

    @Override
    public byte[] getEncodedData() throws IOException, MScopeException {
        return removeApp0Segment(getRawData());
    }

    // Returns the data without its first APP0 segment, or the data as it is if none is found
    private byte[] removeApp0Segment(byte data[]) {

        byte[] buffer = data;

        // A loop to find the location of app0 block
        for (int index = 0; index + 3 < data.length; index++) {
            // Check APP0 signature FFE0
            if (data[index] == -1 && data[index + 1] == -32) {
                // Total length of APP0: segment length plus the 2 marker bytes
                int totalLength = ((data[index + 2] & 0xFF) << 8 | data[index + 3] & 0xFF) + 2;
                if (totalLength > data.length - index) {
                    break;
                }

                // Set the length of the new byte array
                buffer = new byte[data.length - totalLength];
                System.arraycopy(data, 0, buffer, 0, index);
                System.arraycopy(data, index + totalLength, buffer,
                        index, data.length - (totalLength + index));
                break;
            }
        }
        return buffer;
    }
}
