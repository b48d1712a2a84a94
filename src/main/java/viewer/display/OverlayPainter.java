package viewer.display;

import com.quatetix.mscope.common.media.MediaScale;

import java.awt.Graphics2D;

/**
 * Paints overlays below and above an image.
 */
public interface OverlayPainter {

	/**
	 * Paint overlays under the image.
	 * @param g2 Graphics context.
	 * @param transform Viewport to image transform.
	 * @param imageWidth Image width.
	 * @param imageHeight Image height.
	 */
	void paintBelow(Graphics2D g2, MediaScale transform, int imageWidth, int imageHeight);

	/**
	 * Paint overlays over the image.
	 * @param g2 Graphics context.
	 * @param transform Viewport to image transform.
	 * @param imageWidth Image width.
	 * @param imageHeight Image height.
	 */
	void paintAbove(Graphics2D g2, MediaScale transform, int imageWidth, int imageHeight);
}
