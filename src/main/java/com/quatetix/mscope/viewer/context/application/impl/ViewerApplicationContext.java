/*
 * Gives viewer plug-ins a single context object. It forwards window, action, key and status-bar
 * registration to the viewer UI and the tab host, hands out the services passed to the
 * constructor, and relays slide events to per-slide properties. Each per-slide property and the
 * selection holder is registered twice: once with a disposal tracker and once in a watcher list
 * that the slide callbacks walk in order. The active-viewport parameter triggers a swap
 * notification, once during construction and again on each change. Teardown in destroy detaches
 * that listener, empties the watcher list, and then disposes everything tracked.
 */
package com.quatetix.mscope.viewer.context.application.impl;

import viewer.display.AbstractActionContext;
import viewer.display.ActionExecutor;
import viewer.display.ActionHandler;
import viewer.display.Cell;
import viewer.display.ViewerContext;
import viewer.display.ConstantFactory;
import viewer.display.ConstantValue;
import viewer.display.DisplayRequest;
import viewer.display.ErrorHandler;
import viewer.display.MediaSetHolder;
import viewer.display.MediaSetSlot;
import viewer.display.AnnotationLayer;
import viewer.display.BoundProvider;
import viewer.display.Cache;
import viewer.display.ObservableValue;
import viewer.display.ParameterModel;
import viewer.display.ParameterProperty;
import viewer.display.PropertyDefinition;
import viewer.display.PaintedImagePosition;
import viewer.display.SlideHolder;
import viewer.display.SlideModelProvider;
import viewer.display.SlideProperties;
import viewer.display.SlideSetSnapshot;
import viewer.display.SlideSubscription;
import viewer.display.SlideValueProperty;
import viewer.display.SlideWatcher;
import viewer.display.ValueFactory;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;
import viewer.display.ValueProvider;
import viewer.display.ValueProviderFactory;
import viewer.display.ValueSupplier;
import viewer.display.ViewerContext2;
import viewer.display.ViewerConfig;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.event.MessageBus;
import com.quatetix.mscope.commonviewer.common.event.StatusBarMessageService;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.rendering.ImageDisplayMeasurementNumberFormat;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowAware;
import com.quatetix.mscope.common.resources.space.memory.MemoryResources;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.viewer.context.application.impl.status.ProgressStatusViewSegment;
import com.quatetix.mscope.viewer.context.application.impl.status.StatusElement;
import com.quatetix.mscope.viewer.context.application.impl.status.StatusElementPosition;
import com.quatetix.mscope.viewer.context.application.impl.status.TextStatusViewSegment;
import com.quatetix.mscope.viewer.context.application.impl.ui.ViewerUI;
import com.quatetix.mscope.viewer.lifecycle.LifecycleCallbacks;

import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class ViewerApplicationContext extends AbstractActionContext
	implements ViewerContext2, Destroyable
{
	private static final Logger logger = Logger.getLogger(ViewerContext.class);
	/**
	 * Tracker for everything this context creates. destroy disposes it last, after the watcher
	 * list has already been emptied.
	 */
	private final ButtonFactory disposables = new ButtonFactory();
	/**
	 * Watchers that receive slide callbacks in the order they were added. The constructor adds
	 * five constant properties and then the selection, and createProvider appends more later.
	 */
	private final List<SlideSubscription<SlideViewModel, ?>> listeners = new LinkedList<>();

	private final ViewerConfig root;
	private final ViewerUI ui;

	private final TabHost menuHost;
	private final LifecycleCallbacks startupLifecycle;
	private final LifecycleCallbacks shutdownLifecycle;
	private final DataProvider serviceProvider;
	private final MediaCommChannel mediaComm;
	private final ActionExecutor firstAxis;
	private final ActionExecutor secondAxis;
	private final MemoryResources memoryMonitor;
	private final StatusBarMessageService eventSource;
	private final NumberFormat measurementFormat;
	private final NumberFormat altMeasurementFormat;
	private final SlideHolder<SlideViewModel> selection;
	private final SlideValueProperty<SlideViewModel, ObservableValue<PaintedImagePosition>, ValueFactory<PaintedImagePosition>>
		renderStyleProperty;
	private final SlideValueProperty<SlideViewModel, ObservableValue<MediaSetItem>, ValueFactory<MediaSetItem>>
		mediaSetProperty;
	private final SlideValueProperty<SlideViewModel, ObservableValue<DisplayedSlideDescription>, ValueFactory<DisplayedSlideDescription>>
		slideProperty;
	private final SlideValueProperty<SlideViewModel, ObservableValue<DisplayState>, ValueFactory<DisplayState>>
		basicProperty;
	private final EmapiServiceProvider viewerProvider;
	private final SlideValueProperty<SlideViewModel, ObservableValue<SlideSetSnapshot>, ValueFactory<SlideSetSnapshot>>
		progressProperty;
	private final ObservableValue<Cell> parameterProperty;
	private final ObservableValue<CellGrid> statusProperty;
	private final MediaSetSlot<MediaSetHolder> ephemeralSlot;
	/**
	 * Always this same context, kept as a field so that property factories and notification calls
	 * pass the context itself as the slide model.
	 */
	private final SlideViewModel viewer;
	private final SlideModelProvider slideSource;
	/**
	 * Null until setErrorHandler runs, and null again after that handler's registration is
	 * deactivated.
	 */
	private ErrorHandler errorHandler;
	/**
	 * Re-runs the swap notification with the new viewport cell each time the active-viewport
	 * parameter changes. destroy removes this listener and sets the field to null.
	 */
	private ValueListener<Cell> selectionListener = new ValueListener<Cell>()
	{
		@Override
		public void valueChanged(final ObservableValue<Cell> value, final Cell cell)
		{
			ViewerApplicationContext.this.onSlideSwapped(cell, ViewerApplicationContext.this.viewer);
		}
	};

	public ViewerApplicationContext(final ViewerConfig root, final ViewerUI ui,
			final ParameterModel<ViewerParameter> parameters, final LifecycleCallbacks startupLifecycle,
			final LifecycleCallbacks shutdownLifecycle, final DataProvider serviceProvider,
			final MediaCommChannel mediaComm, final MediaSetSlot<MediaSetHolder> ephemeralSlot, final SlideModelProvider slideSource,
			final EmapiServiceProvider viewerProvider, final ActionExecutor firstAxis,
			final ActionExecutor secondAxis, final MemoryResources memoryMonitor, final StatusBarMessageService eventSource,
			final TabHost menuHost)
	{
		super();
		this.root = root;
		this.ui = ui;

		this.startupLifecycle = startupLifecycle;
		this.shutdownLifecycle = shutdownLifecycle;
		this.mediaComm = mediaComm;
		this.ephemeralSlot = ephemeralSlot;

		this.slideSource = slideSource;
		this.serviceProvider = serviceProvider;
		this.viewerProvider = viewerProvider;
		this.firstAxis = firstAxis;
		this.secondAxis = secondAxis;
		this.memoryMonitor = memoryMonitor;
		this.eventSource = eventSource;
		this.menuHost = menuHost;
		// Must be assigned before the property factories below run, because each of them builds
		// its property against this.viewer.
		this.viewer = this;

		// Each constant property starts from its type's EMPTY value, is tracked for disposal, and
		// joins the watcher list so it takes part in slide events from the start.
		this.renderStyleProperty = this.disposables.track(this.createConstantProperty(PaintedImagePosition.EMPTY));
		this.listeners.add(this.renderStyleProperty);

		this.mediaSetProperty = this.disposables
				.track(this.createConstantProperty(MediaSetItem.EMPTY));
		this.listeners.add(this.mediaSetProperty);

		this.slideProperty = this.disposables
				.track(this.createConstantProperty(DisplayedSlideDescription.EMPTY));
		this.listeners.add(this.slideProperty);

		this.basicProperty = this.disposables.track(this.createConstantProperty(DisplayState.EMPTY));
		this.listeners.add(this.basicProperty);

		this.progressProperty = this.disposables
				.track(this.createConstantProperty(SlideSetSnapshot.EMPTY));
		this.listeners.add(this.progressProperty);

		// The selection holder is added after the five properties, so it is the last of the
		// constructor's watchers to hear each event.
		this.selection = this.disposables.track(this.createSelection());
		this.listeners.add(this.selection);

		this.parameterProperty = this.disposables
				.track(new ParameterProperty<>(ViewerParameter.activeViewportKey, parameters));
		// The listener is attached before the call below, so later parameter changes are followed
		// while the current value is applied once by hand here.
		this.parameterProperty.addListener(this.selectionListener);
		this.onSlideSwapped(this.parameterProperty.getValue(), this.viewer);

		// The viewport grid parameter is tracked for disposal but gets no listener here; it is
		// only exposed through getApplicationState.
		this.statusProperty = this.disposables
				.track(new ParameterProperty<>(ViewerParameter.viewportGridKey, parameters));

		// Both formats are built once, at construction, from the configured number formatting.
		// Only the distance format has a getter in this class; the area format has none.
		this.measurementFormat = ImageDisplayMeasurementNumberFormat
				.forDistance(root.getNumberFormatting(), this.getSlideDescriptions());
		this.altMeasurementFormat = ImageDisplayMeasurementNumberFormat
				.forArea(root.getNumberFormatting(), this.getSlideDescriptions());
	}

	@Override
	public void destroy()
	{
		// The parameter listener is detached first, so no swap notification can start while
		// teardown is under way.
		this.parameterProperty.removeListener(this.selectionListener);
		this.selectionListener = null;
		// Once the list is empty, later slide callbacks reach no watcher. The removal hooks
		// registered by createProvider then find nothing left to remove.
		this.listeners.clear();
		this.disposables.destroy();
	}

	@Override
	public <V, P extends ValueProvider<V>> BoundProvider<SlideViewModel, V> createProvider(
			final ValueProviderFactory<V, P> property)
	{
		// The new property is tracked and added to the watcher list. A second tracked hook removes
		// it from the list on deactivation, so the provider stops receiving slide events once that
		// hook is deactivated.
		final SlideValueProperty<SlideViewModel, V, P> subscription = this.disposables
				.track(this.createProperty(property));
		this.listeners.add(subscription);
		this.disposables.track((Object) new ActionResult()
		{
			@Override
			public void deactivate()
			{
				ViewerApplicationContext.this.listeners.remove(subscription);
			}
		});
		return subscription;
	}

	@Override
	public ActionResult showWindow(final String name, final JComponent component,
			final WindowAware options, final Action2 action)
	{
		return this.ui.showWindow(name, component, options, action);
	}

	@Override
	public ActionResult registerAction(final String name, final Action2 action)
	{
		return this.ui.addAction(name, action);
	}

	@Override
	public ActionResult registerToggleAction(final String name, final Action2 action,
			final ObservableValue<Boolean> state)
	{
		return this.ui.addToggleAction(name, action, state);
	}

	@Override
	public ActionResult registerSizedAction(final String name, final Action2 action,
			final int width, final int height)
	{
		return this.ui.addSizedAction(name, action, width, height);
	}

	@Override
	public ActionResult addAction(final String name, final Action2 action)
	{
		return this.ui.addAction(name, action);
	}

	@Override
	public ActionResult addToggleAction(final String name, final Action2 action,
			final ObservableValue<Boolean> state)
	{
		return this.ui.addToggleAction(name, action, state);
	}

	@Override
	public ActionResult addRepeatingAction(final String name, final Action2 action,
			final int initialDelay, final int interval)
	{
		return this.ui.addRepeatingAction(name, action, initialDelay, interval);
	}

	@Override
	public ActionResult bindKeyAction(final KeyStroke stroke, final Action2 action)
	{
		// The key binding goes through EdtExecutor with the viewer UI passed in, rather than
		// through the UI's own action registration.
		return EdtExecutor.bindKey(stroke, action, this.ui);
	}

	@Override
	public ActionResult applyStringValue(final String name, final ObservableValue<String> value)
	{
		// Only the name "messages" goes to the centre of the status bar. Every other name,
		// including null, goes to the east side; for example, "zoom" gives EAST.
		return this.addStatusSegment(new TextStatusViewSegment(value),
				"messages".equals(name) ? StatusElementPosition.CENTER : StatusElementPosition.EAST);
	}

	@Override
	public ActionResult bindValue(final String name, final ObservableValue<SlideSetSnapshot> value)
	{
		return this.addStatusSegment(new ProgressStatusViewSegment(value),
				StatusElementPosition.EAST);
	}

	/**
	 * Wraps the UI's registration result. On deactivate, the wrapped UI registration is
	 * deactivated first through super, and the segment is destroyed only after that.
	 */
	private ActionResult addStatusSegment(final StatusElement element,
			final StatusElementPosition position)
	{
		return new ActionResult.CompositeSubscription(this.ui.addStatusElement(element, position))
		{
			@Override
			public void deactivate()
			{
				super.deactivate();
				element.destroy();
			}
		};
	}

	@Override
	public ActionResult attachComponent(final String name, final JComponent component)
	{
		return this.menuHost.addTab(name, component);
	}

	@Override
	public LifecycleCallbacks getUnloadLifecycle()
	{
		return this.shutdownLifecycle;
	}

	@Override
	public LifecycleCallbacks getLoadLifecycle()
	{
		return this.startupLifecycle;
	}

	@Override
	public MediaCommChannel getMediaCommand()
	{
		return this.mediaComm;
	}

	@Override
	public ViewerConfig getSelectionSource()
	{
		return this.root;
	}

	@Override
	public DataProvider getProviderState()
	{
		return this.serviceProvider;
	}

	@Override
	public ValueSource2<Boolean> getEnabledFlag()
	{
		// Evaluated once per call and wrapped in a constant, so the returned flag does not follow
		// later memory or configuration changes; callers must call again to get a fresh value.
		// Example: with continuous zoom on, 400,000,000 available bytes gives false and
		// 600,000,000 gives true.
		return new ConstantValue<>(this.getSelectionSource().isContinuousZoomEnabled()
				&& this.memoryMonitor.getAvailableBytes() > 500000000L);
	}

	@Override
	public ObservableValue<Cell> getWindowContext()
	{
		return this.parameterProperty;
	}

	@Override
	public ObservableValue<CellGrid> getApplicationState()
	{
		return this.statusProperty;
	}

	@Override
	public EmapiServiceProvider getProviderMode()
	{
		return this.viewerProvider;
	}

	@Override
	public ActionExecutor getPrimaryPolicy()
	{
		return this.firstAxis;
	}

	@Override
	public ActionExecutor getSecondaryPolicy()
	{
		return this.secondAxis;
	}

	/**
	 * Replaces any previous handler. The returned deactivate clears the field only if this handler
	 * is still the current one, so releasing an older registration leaves a newer handler in
	 * place.
	 */
	public ActionResult setErrorHandler(final ErrorHandler handler)
	{
		this.errorHandler = handler;
		return new ActionResult()
		{
			@Override
			public void deactivate()
			{
				if (ViewerApplicationContext.this.errorHandler == handler)
				{
					ViewerApplicationContext.this.errorHandler = null;
				}
			}
		};
	}

	@Override
	public void logError(final String source, final String message, final Exception exception)
	{
		// Read into a local once, so the null check and the call both use the same handler even if
		// setErrorHandler runs in between.
		final ErrorHandler handler = this.errorHandler;
		if (handler != null)
		{
			try
			{
				handler.logError(source, message, exception);
			}
			catch (final Exception ex)
			{
				// If the handler itself throws, the error goes to the log with the source text and
				// the handler's exception. The status-bar service is not called on this path.
				ViewerApplicationContext.logger.error(source, ex);
			}
		}
		else
		{
			// no handler registered: the callers give the text first, then where it happened
			ViewerApplicationContext.logger.error(message + ": " + source, exception);
			// Without a handler, the error is also passed to the status-bar service's error
			// method, with the message first and the source second.
			this.eventSource.error(message, source);
		}
	}

	@Override
	public EventBus getActionEvents()
	{
		// Both event buses are backed by the same status-bar service instance.
		return this.eventSource;
	}

	@Override
	public MessageBus getMessageEvents()
	{
		return this.eventSource;
	}

	@Override
	public NumberFormat getNumberFormat()
	{
		return this.measurementFormat;
	}

	@Override
	public void onSlideOpened(final SlideViewModel slide)
	{
		// An opened slide is announced as a transition from that slide to this context. A closed
		// slide is announced through onSlideReplaced in the same shape.
		this.onSlideTransition(slide, this.viewer);
	}

	@Override
	public void onSlideClosed(final SlideViewModel slide)
	{
		this.onSlideReplaced(slide, this.viewer);
	}

	@Override
	public void onSlideTransition(final SlideViewModel first, final SlideViewModel second)
	{
		// Watchers are called in list order. A watcher that registers or deactivates a provider
		// from inside a callback would change the list during iteration, and the LinkedList
		// iterator rejects that with ConcurrentModificationException.
		for (final SlideWatcher watcher : this.listeners)
		{
			watcher.onTransition(first, second);
		}
	}

	@Override
	public void onSlideReplaced(final SlideViewModel first, final SlideViewModel second)
	{
		for (final SlideWatcher watcher : this.listeners)
		{
			watcher.onReplaced(first, second);
		}
	}

	@Override
	public void onSlideSwapped(final SlideViewModel first, final SlideViewModel second)
	{
		// every watcher is closed before any of them is told about the swap
		for (final SlideWatcher watcher : this.listeners)
		{
			// The close is sent for second, the model being swapped to, and not for first.
			watcher.onClosed(second);
		}
		for (final SlideWatcher watcher : this.listeners)
		{
			watcher.onSwapped(first, second);
		}
	}

	public SlideHolder<SlideViewModel> getSelection()
	{
		return this.selection;
	}

	@Override
	public SlideProperties<SlideViewModel, ObservableValue<PaintedImagePosition>> getImageSources()
	{
		return this.renderStyleProperty;
	}

	@Override
	public ActionResult applyValue(final ObservableValue<MediaSetHolder> source)
	{
		// Binds the shared slot to the given source. The returned deactivate clears the slot
		// unconditionally, so releasing an earlier registration also clears a binding made by a
		// later call.
		this.ephemeralSlot.bind(source);
		return new ActionResult()
		{
			@Override
			public void deactivate()
			{
				ViewerApplicationContext.this.ephemeralSlot.clear();
			}
		};
	}

	@Override
	public SlideProperties<SlideViewModel, ObservableValue<MediaSetItem>> getMediaSets2()
	{
		return this.mediaSetProperty;
	}

	@Override
	public SlideProperties<SlideViewModel, ObservableValue<DisplayedSlideDescription>> getSlideDescriptions2()
	{
		return this.slideProperty;
	}

	@Override
	public SlideProperties<SlideViewModel, ObservableValue<DisplayState>> getSlideAttributes()
	{
		return this.basicProperty;
	}

	@Override
	public SlideProperties<SlideViewModel, ObservableValue<SlideSetSnapshot>> getSlideStates()
	{
		return this.progressProperty;
	}

	@Override
	public ObservableValue<MediaSetHolder> getSourceValue()
	{
		return this.ephemeralSlot;
	}

	@Override
	public Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> getDescriptionValue()
	{
		return this.slideSource;
	}

	/**
	 * Called from the constructor, so an override runs before any subclass field is initialized.
	 * It may rely only on viewer, which is assigned before these calls.
	 */
	protected <T> SlideValueProperty<SlideViewModel, ObservableValue<T>, ValueFactory<T>> createConstantProperty(
			final T value)
	{
		return new SlideValueProperty<>(this.viewer, new ConstantFactory<T>(value));
	}

	protected <V, P extends ValueSupplier<V>> SlideValueProperty<SlideViewModel, V, P> createProperty(
			final PropertyDefinition<V, P> property)
	{
		return new SlideValueProperty<>(this.viewer, property);
	}

	protected SlideHolder<SlideViewModel> createSelection()
	{
		// The holder is created against this context as its slide model.
		return new SlideHolder<>(this.viewer);
	}

	@Override
	public ActionHandler getActionHandler()
	{
		// The selection holder also serves as the action handler.
		return this.getSelection();
	}
}
