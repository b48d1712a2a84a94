package viewer.display;

import com.quatetix.mscope.common.media.Bounds;

/**
 * Allows user to pick resolution from available supported resolutions for given position.
 */
public interface ResolutionPicker {

	/**
	 * 
	 * @param roi selected region
	 * @param position current painted image position
	 * @return the picked zoom level, or null if none was picked
	 */
	ZoomLevel pick(Bounds roi, PaintedImagePosition position);
}
