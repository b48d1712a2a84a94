package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Paints the produced slide image onto the display, with its filters and overlays.
 */
public interface ImageRenderer2 extends Destroyable
{
	/**
	 * Paints the image produced for {@code lastPainted} so that it shows {@code currentRequest} in a target of
	 * the given size, and returns the position that was painted.
	 */
	PaintedImagePosition render(BufferedImage image, PaintedImagePosition lastPainted, RequestedImagePosition currentRequest,
			Graphics2D graphics, ImageSize size);

	/** Adds a filter; deactivating the result removes it again. */
	ActionResult addFilter(ImageFilter filter);

	/** Adds an overlay; deactivating the result removes it again. */
	ActionResult addOverlay(ImageOverlay overlay);

	/** Listens for changes that require a repaint (filters or overlays added or removed). */
	void addListener(ChangeListener3<ImageRenderer2> listener);

	void removeListener(ChangeListener3<ImageRenderer2> listener);
}
