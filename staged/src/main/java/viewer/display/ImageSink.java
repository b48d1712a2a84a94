package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * Receives the tile state of a tiled image production and turns it into images for the view.
 */
public interface ImageSink extends Destroyable
{
	/** Called when the tiles of the given position have changed. */
	void update(TilePosition state);
}
