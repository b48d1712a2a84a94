package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * Receives the tile state of a tiled image production and has its view render the tiles as they arrive; its value
 * is the state of the production, as the status bar observes it.
 */
public interface ImageSink extends Destroyable, ObservableValue<SlideSetSnapshot>
{
	/** Called when the tiles of the given position have changed. */
	void update(TilePosition state);
}
