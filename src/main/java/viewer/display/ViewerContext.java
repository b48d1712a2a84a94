/*
 * Defines the viewer-wide context that joins the slide view model, toolbar listening and view
 * hosting, and supplies a shared no-viewer instance, EMPTY. Unlike the empty image context, this
 * one accepts most registrations and answers them with ActionResult.NONE. Its slide-related
 * getters delegate to ImageDisplayContext.EMPTY, so both report the same empty values.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.event.MessageBus;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.commonviewer.common.view.ViewHost;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBarListener;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowAware;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;
import com.quatetix.mscope.viewer.lifecycle.LifecycleCallbacks;

import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public interface ViewerContext extends SlideViewModel, ToolBarListener, ViewHost
{
	/**
	 * Only createProvider, showWindow, applyStringValue, both lifecycles and getSelectionSource
	 * throw here; the other methods return NONE, EMPTY or constant values, or do nothing.
	 */
	public static ViewerContext EMPTY = new ViewerContext()
	{
		@Override
		public <V, P extends ValueProvider<V>> BoundProvider<SlideViewModel, V> createProvider(ValueProviderFactory<V, P> valueFactory)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ActionResult applyValue(ObservableValue<MediaSetHolder> value)
		{
			return ActionResult.NONE;
		}

		@Override
		public ActionResult showWindow(String title, JComponent content, WindowAware size, Action2 closeHandler)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ActionResult applyStringValue(String title, ObservableValue<String> value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ActionResult bindValue(String name, ObservableValue<SlideSetSnapshot> value)
		{
			return ActionResult.NONE;
		}

		@Override
		public ActionResult attachComponent(String name, JComponent component)
		{
			return ActionResult.NONE;
		}

		@Override
		public LifecycleCallbacks getLoadLifecycle()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public LifecycleCallbacks getUnloadLifecycle()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ObservableValue<MediaSetHolder> getSourceValue()
		{
			return new ConstantValue<>(MediaSetHolder.EMPTY);
		}

		@Override
		public Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> getDescriptionValue()
		{
			// Each call creates a new cache, and within one cache every key maps to the same
			// ConstantValue, so a second call to getDescriptionValue yields a different value
			// object.
			return new Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>>() {
				private final ObservableValue<DisplayedSlideDescription> empty = new ConstantValue<DisplayedSlideDescription>(DisplayedSlideDescription.EMPTY);
				@Override
				public ObservableValue<DisplayedSlideDescription> get(AnnotationLayer key) { return empty; }
				@Override
				public void release(ObservableValue<DisplayedSlideDescription> model) { /* the empty description is shared */ }
			};
		}

		@Override
		public MediaCommChannel getMediaCommand()
		{
			return MediaCommChannel.NONE;
		}

		@Override
		public ViewerConfig getSelectionSource()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public DataProvider getProviderState()
		{
			return DataProvider.NONE;
		}

		// Primary and secondary policies both return ActionExecutor.DEFAULT, so work is never
		// split between executors here.
		@Override
		public ActionExecutor getPrimaryPolicy()
		{
			return ActionExecutor.DEFAULT;
		}

		@Override
		public ActionExecutor getSecondaryPolicy()
		{
			return ActionExecutor.DEFAULT;
		}

		// A constant FALSE, so the empty viewer always reports itself disabled.
		@Override
		public ValueSource2<Boolean> getEnabledFlag()
		{
			return new ConstantValue<>(Boolean.FALSE);
		}

		// WindowedViewContext.EMPTY can fill an ObservableValue of Cell because
		// WindowedViewContext extends Cell.
		@Override
		public ObservableValue<Cell> getWindowContext()
		{
			return new ConstantValue<>(WindowedViewContext.EMPTY);
		}

		@Override
		public ObservableValue<CellGrid> getApplicationState()
		{
			return new ConstantValue<>(CellGrid.EMPTY);
		}

		@Override
		public EmapiServiceProvider getProviderMode()
		{
			return EmapiServiceProvider.NONE;
		}

		// A new default-locale format on each call, so callers may change it freely.
		@Override
		public NumberFormat getNumberFormat()
		{
			return NumberFormat.getNumberInstance();
		}

		// Registration calls are accepted and ignored, and the returned NONE result has nothing to
		// undo.
		@Override
		public ActionResult registerAction(String title, Action2 action)
		{
			return ActionResult.NONE;
		}

		@Override
		public ActionResult registerToggleAction(String title, Action2 action, ObservableValue<Boolean> enabledFlag)
		{
			return ActionResult.NONE;
		}

		@Override
		public ActionResult registerSizedAction(String title, Action2 action, int width, int height)
		{
			return ActionResult.NONE;
		}

		@Override
		public ActionResult bindKeyAction(KeyStroke key, Action2 action)
		{
			return ActionResult.NONE;
		}

		@Override
		public ActionResult addAction(String name, Action2 action)
		{
			return ActionResult.NONE;
		}

		@Override
		public ActionResult addToggleAction(String name, Action2 action, ObservableValue<Boolean> state)
		{
			return ActionResult.NONE;
		}

		@Override
		public ActionResult addRepeatingAction(String name, Action2 action, int initialDelay, int interval)
		{
			return ActionResult.NONE;
		}

		// These slide queries forward to the empty image context instead of building their own
		// empties.
		@Override
		public ObservableValue<MediaSetItem> getMediaSets()
		{
			return ImageDisplayContext.EMPTY.getMediaSets();
		}

		@Override
		public ObservableValue<DisplayedSlideDescription> getSlideDescriptions()
		{
			return ImageDisplayContext.EMPTY.getSlideDescriptions();
		}

		@Override
		public ObservableValue<PaintedImagePosition> getImages()
		{
			return ImageDisplayContext.EMPTY.getImages();
		}

		@Override
		public ObservableValue<DisplayState> getStatusMessages()
		{
			return ImageDisplayContext.EMPTY.getStatusMessages();
		}

		@Override
		public ObservableValue<SlideSetSnapshot> getInteractions()
		{
			return ImageDisplayContext.EMPTY.getInteractions();
		}

		@Override
		public ActionResult createButton(ActionState action)
		{
			return ActionResult.NONE;
		}

		@Override
		public Action2 createMenuItem(ActionContext<?> action)
		{
			return Action2.NONE;
		}

		@Override
		public <T> ActionGroup<T> createValueControl(GenericActionContext<T, ?> description)
		{
			return ActionGroup.EMPTY;
		}

		@Override
		public EventBus getActionEvents()
		{
			return EventBus.NONE;
		}

		@Override
		public MessageBus getMessageEvents()
		{
			return MessageBus.NONE;
		}

		// Errors reported to the empty viewer are discarded.
		@Override
		public void logError(String title, String message, Exception error)
		{
		}
	};

	<V, P extends ValueProvider<V>> BoundProvider<SlideViewModel, V> createProvider(ValueProviderFactory<V, P> valueFactory);

	ActionResult applyValue(ObservableValue<MediaSetHolder> value);

	ActionResult showWindow(String title, JComponent content, WindowAware size, Action2 closeHandler);

	ActionResult applyStringValue(String title, ObservableValue<String> value);

	ActionResult bindValue(String name, ObservableValue<SlideSetSnapshot> value);

	ActionResult attachComponent(String name, JComponent component);

	LifecycleCallbacks getLoadLifecycle();

	LifecycleCallbacks getUnloadLifecycle();

	ObservableValue<MediaSetHolder> getSourceValue();

	Cache<AnnotationLayer, ObservableValue<DisplayedSlideDescription>> getDescriptionValue();

	MediaCommChannel getMediaCommand();

	ViewerConfig getSelectionSource();

	DataProvider getProviderState();

	ActionExecutor getPrimaryPolicy();

	ActionExecutor getSecondaryPolicy();

	ValueSource2<Boolean> getEnabledFlag();

	ObservableValue<Cell> getWindowContext();

	ObservableValue<CellGrid> getApplicationState();

	EmapiServiceProvider getProviderMode();

	NumberFormat getNumberFormat();
}
