/*
 * Keeps an ImageSource2 output image in step with the requested slide position by queueing render
 * or clear tasks on the data provider's task queue. A change in the requested position, a new
 * image from the source stream, or a renderer change each calls scheduleRender, which reads the
 * current request and submits a task. The render task makes imageSource run renderOperation, which
 * fetches the current source image and draws it with ImageRendererImpl. Other ImageSource and
 * ImageSlideSet calls are forwarded to the wrapped source or the renderer. dispose detaches the
 * three listeners, destroys the renderer, shuts down the queue and nulls the task fields so later
 * scheduleRender calls submit nothing.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.execution.ExecutionTask;
import com.quatetix.mscope.common.execution.TaskFunction;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.ImageProductionEvent;
import com.quatetix.mscope.emapiclient.provider.ImageSource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImageSlideController implements ImageSlideSet, ImageSource
{
	private final ImageSource source;
	private final ObservableValue<RequestedImagePosition> slideHolder;
	private final ObservableValue<Color> backgroundColor;
	private final ImageRendererImpl renderer;
	private final ImageSource2 imageSource;
	private final TaskQueue taskQueue;

	private ValueListener<RequestedImagePosition> slideListener = new ValueListener<RequestedImagePosition>()
	{
		@Override
		public void valueChanged(ObservableValue<RequestedImagePosition> element, RequestedImagePosition oldValue)
		{
			scheduleRender();
		}
	};

	private ImageProducerListener<PaintedImagePosition> productListener = new ImageProducerListener<PaintedImagePosition>()
	{
		@Override
		public void imageChanged(ImageProducer<PaintedImagePosition> producer, PaintedImagePosition value)
		{
			scheduleRender();
		}
	};

	private ChangeListener3<ImageRenderer2> changeListener = new ChangeListener3<ImageRenderer2>()
	{
		@Override
		public void onChange(ImageRenderer2 element)
		{
			scheduleRender();
		}
	};

	private ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition> renderOperation = new ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition>()
	{
		@Override
		public PaintedImagePosition apply(final BufferedImage target, final RequestedImagePosition origin, final PaintedImagePosition renderedOrigin)
		{
			final ResultHolder<PaintedImagePosition> result = new ResultHolder<PaintedImagePosition>();

			// The sink stores its result in the holder, which is read once requestImage returns;
			// the result carries a position only if the sink ran before then.
			source.getStream().requestImage(new ImageProducer.Sink<PaintedImagePosition>()
			{
				@Override
				public void accept(BufferedImage sourceImage, PaintedImagePosition position)
				{
					// With no target nothing is drawn and the holder stays unset.
					if (target == null)
						return;

					Graphics2D targetGraphics = target.createGraphics();

					// The background is filled only when the request differs from what the target
					// already shows; otherwise the new image is drawn over the old contents.
					if (!origin.equals(renderedOrigin))
					{
						Graphics2D graphics = (Graphics2D) targetGraphics.create();
						graphics.setColor(backgroundFor(origin));
						graphics.fillRect(0, 0, target.getWidth(), target.getHeight());
						graphics.dispose();
					}

					// Uses the holder's current request rather than the one the task was queued
					// with, so a position changed since queueing is drawn at its latest value.
					RequestedImagePosition slide = slideHolder.getValue();

					if (sourceImage != null)
					{
						PaintedImagePosition rendered = renderer.render(sourceImage, position, slide, targetGraphics, new ImageSize(target.getWidth(), target.getHeight()));
						// An EMPTY result is not stored in the holder.
						if (rendered != PaintedImagePosition.EMPTY)
							result.set(rendered);
					}

					targetGraphics.dispose();
				}
			});

			return result.get();
		}
	};

	private ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition> clearOperation = new ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition>()
	{
		@Override
		public PaintedImagePosition apply(BufferedImage image, RequestedImagePosition origin, PaintedImagePosition renderedOrigin)
		{
			Graphics2D g = image.createGraphics();
			// clearRect fills with the graphics' background colour, leaving a blank image and an
			// EMPTY position.
			g.clearRect(0, 0, image.getWidth(), image.getHeight());
			g.dispose();
			return PaintedImagePosition.EMPTY;
		}
	};

	private TaskFunction<RequestedImagePosition> renderTask = new TaskFunction<RequestedImagePosition>()
	{
		@Override
		public Object execute(RequestedImagePosition floatingPosition) throws Exception
		{
			imageSource.renderInto(renderOperation, floatingPosition, sizeOf(floatingPosition));
			return null;
		}
	};

	private TaskFunction<RequestedImagePosition> clearTask = new TaskFunction<RequestedImagePosition>()
	{
		@Override
		public Object execute(RequestedImagePosition floatingPosition) throws Exception
		{
			imageSource.renderInto(clearOperation, floatingPosition, sizeOf(floatingPosition));
			return null;
		}
	};

	public ImageSlideController(ImageSource source, ImageSource2 imageSource, DataProvider dataProvider, ObservableValue<RequestedImagePosition> slideHolder, ObservableValue<Color> backgroundColor, String[] overlays, String[] filters)
	{
		this.source = source;
		this.imageSource = imageSource;
		// The queue comes from the provider and is shut down in dispose.
		this.taskQueue = dataProvider.getTaskQueue();
		this.slideHolder = slideHolder;
		this.backgroundColor = backgroundColor;
		renderer = new ImageRendererImpl(overlays, filters);
		renderer.addListener(changeListener);
		source.getStream().addListener(productListener);
		slideHolder.addListener(slideListener);
	}

	public void dispose()
	{
		slideHolder.removeListener(slideListener);
		slideListener = null;
		source.getStream().removeListener(productListener);
		productListener = null;
		renderer.removeListener(changeListener);
		changeListener = null;
		renderer.destroy();
		taskQueue.shutdown();
		renderTask = null;
		clearTask = null;
	}

	@Override
	public ImageProducer<PaintedImagePosition> getStream()
	{
		return imageSource;
	}

	@Override
	public ObservableValue<SlideSetSnapshot> getOutput()
	{
		return source.getOutput();
	}

	@Override
	public void deactivate()
	{
		source.deactivate();
	}

	@Override
	public void activate()
	{
		source.activate();
	}

	@Override
	public ActionResult addFilter(ImageFilter imageFilter)
	{
		return renderer.addFilter(imageFilter);
	}

	@Override
	public ActionResult addOverlay(ImageOverlay imageOverlay)
	{
		return renderer.addOverlay(imageOverlay);
	}

	@Override
	public ImageRenderer2 getRenderer()
	{
		return renderer;
	}

	protected void scheduleRender()
	{
		RequestedImagePosition request = slideHolder.getValue();

		TaskFunction<RequestedImagePosition> task;

		// A request on the default level or with an empty extent is cleared instead of rendered.
		if (request.getLayout() != VirtualSlideFactory.DEFAULT_LEVEL && !request.getExtent().isEmpty())
			task = renderTask;
		else
			task = clearTask;

		// Tasks are cleared on dispose
		if (task != null)
			taskQueue.submit(new ExecutionTask<RequestedImagePosition>(task, request));
	}

	public void addListener(ChangeListener4<ImageSource, ImageProductionEvent> listener)
	{
		source.addListener(listener);
	}

	@Override
	public void removeListener(ChangeListener4<ImageSource, ImageProductionEvent> listener)
	{
		source.removeListener(listener);
	}

	private Color backgroundFor(RequestedImagePosition position)
	{
		// Priority: the slide's own colour, then the preset value, then white.
		Color defined = position.getLayout().getLevel().getSlide().getBackgroundColour();
		if (defined != null)
			return defined;
		Color preset = backgroundColor.getValue();
		if (preset != null)
			return preset;
		return Color.WHITE;
	}

	private ImageSize sizeOf(RequestedImagePosition request)
	{
		return MediaMath.rotatedSize(request.getExtent(), request.getMode());
	}
}
