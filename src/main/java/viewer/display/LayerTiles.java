package viewer.display;

import java.io.IOException;

/**
 * The tiles written so far for one layer of a tile set.
 */
public interface LayerTiles
{
	/** Whether the tile at column {@code x}, row {@code y} has been written. */
	boolean exists(int x, int y) throws IOException;

	/** Writes the (encoded) tile at column {@code x}, row {@code y}. */
	void write(int x, int y, byte[] data) throws IOException;
}
