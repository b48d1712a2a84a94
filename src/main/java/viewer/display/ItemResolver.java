/*
 * Declares one lookup turning export bounds and a painted image into zoom-size pairs.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;

public interface ItemResolver
{
	public Iterable<Pair<ZoomLevel, ImageSize>> resolve(Bounds bounds, PaintedImagePosition image);
}
