/*
 * An interactive image display that gets its slide set, filters, overlays and renderer from the
 * ImageSlideController a subclass supplies through getImageLayer.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.viewer.common.imaging.display.InteractiveImageDisplay;

import java.awt.Color;

public abstract class ImageSlideViewBase extends InteractiveImageDisplay
{
	public ImageSlideViewBase(ImageProducer<PaintedImagePosition> imageProducer, ObservableValue<Color> backgroundColor, String... overlays)
	{
		super(imageProducer, backgroundColor, overlays);
	}

	@Override
	public ImageProducer<PaintedImagePosition> getImageBox()
	{
		return super.getImageBox();
	}

	public ObservableValue<SlideSetSnapshot> getSlideSet()
	{
		return getImageLayer().getOutput();
	}

	public ActionResult addFilter(ImageFilter imageOverlay)
	{
		return getImageLayer().addFilter(imageOverlay);
	}

	public ActionResult addOverlay(ImageOverlay imageOverlay)
	{
		return getImageLayer().addOverlay(imageOverlay);
	}

	public ImageRenderer2 getRenderer()
	{
		return getImageLayer().getRenderer();
	}

	/**
	 * Each forwarding method calls this again, so whichever controller it returns at that moment
	 * is the one used.
	 */
	protected abstract ImageSlideController getImageLayer();
}
