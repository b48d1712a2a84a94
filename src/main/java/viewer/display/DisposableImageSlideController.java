/*
 * Adds change tracking and grouped cleanup to the slide controller's filters and overlays.
 * addFilter and addOverlay attach a shared listener that queues a render whenever the item
 * changes, delegate to the superclass and queue one render at once. They then return a combined
 * handle that detaches the listener and undoes the superclass registration. Every such handle is
 * passed to disposables.track, and dispose calls disposables.destroy before the superclass dispose
 * runs.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.ImageSource;

import java.awt.Color;

public class DisposableImageSlideController extends ImageSlideController
{
	private final ButtonFactory disposables = new ButtonFactory();

	public DisposableImageSlideController(ImageSource source, ImageSource2 imageSource, DataProvider dataProvider, ObservableValue<RequestedImagePosition> slideHolder, ObservableValue<Color> backgroundColor, String[] overlays, String[] filters)
	{
		super(source, imageSource, dataProvider, slideHolder, backgroundColor, overlays, filters);
	}

	@Override
	public void dispose()
	{
		try
		{
			// Runs before the listener fields are cleared, because the grouped handles remove
			// their listener by reading those same fields.
			disposables.destroy();
			filterListener = null;
			overlayListener = null;
		}
		finally
		{
			// In finally so the superclass still detaches its listeners and shuts down its queue
			// if destroying the tracked handles throws.
			super.dispose();
		}
	}

	@Override
	public ActionResult addFilter(final ImageFilter imageFilter)
	{
		imageFilter.addChangeListener(filterListener);

		final ActionResult result = super.addFilter(imageFilter);
		// Queues a render besides any the renderer's own change notification triggers, so the new
		// filter shows at once.
		scheduleRender();

		ActionResult groupedResult = new ActionResult()
		{
			@Override
			public void deactivate()
			{
				// Detaches this controller's listener first, then undoes the renderer registration
				// it was paired with.
				imageFilter.removeChangeListener(filterListener);
				result.deactivate();
			}
		};
		return disposables.track(groupedResult);
	}

	@Override
	public ActionResult addOverlay(final ImageOverlay imageOverlay)
	{
		imageOverlay.addListener(overlayListener);

		final ActionResult result = super.addOverlay(imageOverlay);
		scheduleRender();

		ActionResult groupedResult = new ActionResult()
		{
			@Override
			public void deactivate()
			{
				imageOverlay.removeListener(overlayListener);
				result.deactivate();
			}
		};
		return disposables.track(groupedResult);
	}

	/**
	 * One instance serves every filter, so removing it by reference works for whichever filter it
	 * was added to.
	 */
	private ChangeListener3<ImageFilter> filterListener = new ChangeListener3<ImageFilter>()
	{
		@Override
		public void onChange(ImageFilter element)
		{
			scheduleRender();
		}
	};

	private Listener<ImageOverlay> overlayListener = new Listener<ImageOverlay>()
	{
		@Override
		public void onChange(ImageOverlay element)
		{
			scheduleRender();
		}
	};
}
