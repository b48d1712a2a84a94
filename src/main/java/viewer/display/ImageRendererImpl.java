/*
 * Draws one decoded slide image into a target graphics, lets overlays paint on top, and returns a
 * PaintedImagePosition describing the result. render builds a centering transform for the request
 * and draws the image through it, via the enabled filters when there are any and plain scaling
 * otherwise. Each overlay then gets three graphics: image space, a layer space shifted by the
 * viewport offset, and the untouched base. Filters and overlays are kept in two ListenerLists, and
 * adding or removing one notifies this renderer's listeners.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

class ImageRendererImpl extends ImageRendererBase<ImageRenderer2> implements ImageRenderer2
{
	private final ListenerList<ImageOverlay> overlays;
	private final ListenerList<ImageFilter> filters;

	ImageRendererImpl(String[] overlays, String[] filters)
	{
		this.overlays = new ListenerList<ImageOverlay>(overlays);
		this.filters = new ListenerList<ImageFilter>(filters);
	}

	@Override
	public void destroy()
	{
		this.filters.destroy();
		this.overlays.destroy();
	}

	@Override
	public PaintedImagePosition render(BufferedImage image, PaintedImagePosition lastPainted, RequestedImagePosition currentRequest, Graphics2D baseGraphics, ImageSize size)
	{
		setHighQualityHints(baseGraphics);

		Pair<ViewTransform, AffineTransform> layoutToTargetTransform = MediaMath.centerTransform(currentRequest.getOrigin(), currentRequest.getMode(), size);

		// Separate copies keep the image and layer transforms off the base graphics, which
		// overlays also receive.
		Graphics2D imageGraphics = (Graphics2D) baseGraphics.create();
		imageGraphics.setTransform(layoutToTargetTransform.second);

		MediaScale targetScale = PositionUtils.computeViewport(currentRequest.getLayout().getSize(), size, currentRequest.getMode(), layoutToTargetTransform.first);

		Graphics2D layerGraphics = (Graphics2D) baseGraphics.create();
		// Shifts by the negative viewport origin so overlays draw in viewport coordinates: with
		// the viewport at (100,50), layer point (100,50) lands at target (0,0).
		layerGraphics.setTransform(AffineTransform.getTranslateInstance(-targetScale.getX(), -targetScale.getY()));

		SlideContextImpl renderContext = new SlideContextImpl((SlideViewport) currentRequest.getLayout(), currentRequest.getMode(), currentRequest.getOrigin(), targetScale,
				layoutToTargetTransform.first);

		drawImage(image, lastPainted, currentRequest, imageGraphics, size);

		for (ImageOverlay paint : overlays)
		{
			paint.paint(imageGraphics, layerGraphics, baseGraphics, renderContext);
		}

		imageGraphics.dispose();
		layerGraphics.dispose();
		// The decoded flag is carried over from the painted source position.
		return new PaintedImagePositionImpl(currentRequest, size, lastPainted.isCompletelyDecoded(), layoutToTargetTransform.first);
	}

	private static void setHighQualityHints(Graphics2D graphics)
	{
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
	}

	private void drawImage(BufferedImage image, PaintedImagePosition lastPainted, RequestedImagePosition currentRequest, Graphics2D imageGraphics, ImageSize size)
	{
		// Ratio between the requested resolution and the resolution of the painted image
		double fixedScale = currentRequest.getLayout().getScale() / lastPainted.getLayout().getScale();
		// A zero ratio cannot be drawn, so nothing is painted, though overlays still run. Example:
		// request scale 0.5 over painted scale 0.25 gives 2.
		if (fixedScale == 0)
			return;

		// Enabled filters are gathered on each render and keep their list order.
		List<ImageFilter> activeFilters = new LinkedList<ImageFilter>();
		for (ImageFilter filter : filters)
		{
			if (filter.isEnabled())
				activeFilters.add(filter);
		}

		MediaScale scale = lastPainted.getPaintedRect();
		// An empty painted rectangle draws no image, but overlays still paint afterwards.
		if (scale.isEmpty())
			return;
		if (!activeFilters.isEmpty())
		{
			drawFiltered(image, scale, currentRequest, fixedScale, activeFilters, imageGraphics, size);
		}
		else
		{
			drawScaled(image, scale.getX(), scale.getY(), fixedScale, imageGraphics);
		}
	}

	private void drawFiltered(BufferedImage image, MediaScale paintedRect, RequestedImagePosition currentRequest, double fixedScale, Iterable<ImageFilter> filters, Graphics2D g, ImageSize size)
	{
		// Target size in painted-image pixels, taken from the rotated target size scaled by
		// 1/fixedScale; with an 800x600 target and fixedScale 2 this is scaled by 0.5.
		ImageSize preferredSize = MediaMath.rotatedSize(size, currentRequest.getMode()).scale(1 / fixedScale);

		// Top-left corner of a view centred on the requested origin.
		MediaOrigin position = new MediaOrigin(currentRequest.getOrigin().getX() - preferredSize.getWidth() / 2,
				currentRequest.getOrigin().getY() - preferredSize.getHeight() / 2);

		// Divided by fixedScale because drawScaled multiplies coordinates by it again.
		int x = (int) Math.round(position.getX() / fixedScale);
		int y = (int) Math.round(position.getY() / fixedScale);

		// Copy the visible part so the filters work on the clip only
		BufferedImage filterClip = ImageBuffers.createOpaqueImage(preferredSize.getWidth(), preferredSize.getHeight());
		Graphics2D imageClipGraphics = filterClip.createGraphics();
		// Shifts the source by the painted rectangle offset minus the view corner so the clip
		// lines up with the view.
		imageClipGraphics.drawImage(image, paintedRect.getX() - x, paintedRect.getY() - y, null);
		imageClipGraphics.dispose();

		for (ImageFilter filter : filters)
		{
			// Each filter receives the previous filter's output, so list order changes the result.
			filterClip = filter.apply(filterClip);
		}

		drawScaled(filterClip, x, y, fixedScale, g);
	}

	private void drawScaled(BufferedImage src, int x, int y, double fixedScale, Graphics2D imageGraphics)
	{
		Graphics2D scaledGraphics = (Graphics2D) imageGraphics.create();
		// Scale factor 1 leaves the transform as it is.
		if (fixedScale != 1.0)
			scaledGraphics.scale(fixedScale, fixedScale);

		scaledGraphics.drawImage(src, x, y, null);
		scaledGraphics.dispose();
	}

	public ActionResult addFilter(final ImageFilter imageFilter)
	{
		filters.add(imageFilter);
		// Notifies listeners such as ImageSlideController, which queues a fresh render on the
		// change.
		notifyListeners(this);

		return new ActionResult()
		{
			@Override
			public void deactivate()
			{
				filters.remove(imageFilter);
				notifyListeners(ImageRendererImpl.this);
			}
		};
	}

	public ActionResult addOverlay(final ImageOverlay imageOverlay)
	{
		overlays.add(imageOverlay);
		notifyListeners(this);

		return new ActionResult()
		{

			@Override
			public void deactivate()
			{
				overlays.remove(imageOverlay);
				notifyListeners(ImageRendererImpl.this);
			}
		};
	}
}
