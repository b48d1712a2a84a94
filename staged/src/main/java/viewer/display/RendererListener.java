package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * The strategy with which an image producer renders the tiles it loads (all at once, or progressively).
 */
public interface RendererListener extends TileRequestHandler, Destroyable {
}
