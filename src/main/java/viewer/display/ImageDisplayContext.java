/*
 * Declares the image display context that a window cell uses to position, select and paint a slide
 * image, adding to the slide view model and interactive display context. Its shared EMPTY instance
 * represents a display with no image. Its read methods return constant empty or default markers,
 * and its methods that register, bind or apply something mostly throw
 * UnsupportedOperationException. Code that may hold EMPTY can read from it but must not attach
 * overlays, renderers, listeners or key bindings to it.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;
import com.quatetix.mscope.commonviewer.common.basic.InteractionMode;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.basic.SnapshotBehavior;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageRenderer;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.event.MessageBus;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;

import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public interface ImageDisplayContext
		extends SlideViewModel, InteractiveImageDisplayContext
{
	/**
	 * Anonymous no-image context, shared by the other empty contexts, which delegate their slide
	 * queries here.
	 */
	public static ImageDisplayContext EMPTY = new ImageDisplayContext()
	{

		@Override
		public WindowedViewContext getWindowState()
		{
			return WindowedViewContext.EMPTY;
		}

		@Override
		public AnnotationLayer getPresentation()
		{
			return AnnotationLayer.EMPTY;
		}

		@Override
		public ActionResult applyModel(ObservableValue<RequestedImagePosition> value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ObservableValue<RequestedImagePosition> getModelValue()
		{
			// Each call builds a new ConstantValue, so two calls return distinct objects that hold
			// the same NO_POSITION marker.
			return new ConstantValue<>(RequestedImagePosition.NO_POSITION);
		}

		@Override
		public ActionResult bindDataValue(ObservableValue<ImageSelection> value)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ObservableValue<ImageSelection> getDataValue()
		{
			return new ConstantValue<ImageSelection>(ImageSelection.NO_IMAGE_SELECTION);
		}

		@Override
		public SelectionContext getSelectionState()
		{
			return SelectionContext.NONE;
		}

		// Naming, handler, focus, cursor and error-logging calls do nothing here, while
		// setListenerState throws even though it returns nothing.
		@Override
		public void setNamedContext(NamedDisplayContext names)
		{
		}

		@Override
		public void setHandler(String name, ActionModifier handler)
		{
		}

		@Override
		public ActionResult applyInitialView(InitialViewPolicy policy)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void setListenerState(ListenerState state)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void logError(String title, String message, Exception error)
		{
		}

		@Override
		public ActionResult addOverlay(String id, JComponent component, OverlayComponentPosition position, VisibilityOption visibility)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ActionResult addRenderer(ImageRenderer renderer)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ActionResult addImageMouseListener(ImageDisplayMouseListener dragDetector)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ActionResult addTooltipProvider(ImageDisplayListener listener)
		{
			throw new UnsupportedOperationException();
		}

		// Changing the mode throws, yet getMode still reports DEFAULT.
		@Override
		public ActionResult setMode(InteractionMode snapshotBehavior)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public InteractionMode getMode()
		{
			return InteractionMode.DEFAULT;
		}

		@Override
		public ObservableValue<DisplayState> getDisplayState()
		{
			return new ConstantValue<>(DisplayState.EMPTY);
		}

		@Override
		public ObservableValue<DisplayState> getStatusMessages()
		{
			return new ConstantValue<>(DisplayState.EMPTY);
		}

		@Override
		public void requestFocus()
		{
		}

		@Override
		public void setCursor(int percent)
		{
		}

		// Returns null rather than an empty producer, so callers must check before use;
		// getRenderer behaves the same.
		@Override
		public ImageProducer<PaintedImagePosition> getImageProducer()
		{
			return null;
		}

		@Override
		public ObservableValue<PaintedImagePosition> getImagePositionProvider()
		{
			return new ConstantValue<>(PaintedImagePosition.EMPTY);
		}

		@Override
		public ObservableValue<PaintedImagePosition> getImages()
		{
			return new ConstantValue<>(PaintedImagePosition.EMPTY);
		}

		// NumberFormat.getNumberInstance returns a new default-locale format on each call, so a
		// caller may change it without affecting others.
		@Override
		public NumberFormat getDistanceFormat()
		{
			return NumberFormat.getNumberInstance();
		}

		@Override
		public NumberFormat getAreaFormat()
		{
			return NumberFormat.getNumberInstance();
		}

		@Override
		public ActionResult addOverlay(ImageOverlay painter)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ActionResult addFilter(ImageFilter painter)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ImageRenderer2 getRenderer()
		{
			return null;
		}

		@Override
		public ActionResult bindKey(KeyStroke key, Action2 action)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public ObservableValue<MediaSetItem> getMediaSets()
		{
			return new ConstantValue<>(MediaSetItem.EMPTY);
		}

		@Override
		public ObservableValue<DisplayedSlideDescription> getSlideDescriptions()
		{
			return new ConstantValue<>(DisplayedSlideDescription.EMPTY);
		}

		@Override
		public ObservableValue<SlideSetSnapshot> getInteractions()
		{
			return new ConstantValue<>(SlideSetSnapshot.EMPTY);
		}

		@Override
		public ActionResult createButton(ActionState action)
		{
			throw new UnsupportedOperationException();
		}

		// Unlike createButton, which throws, menu items and value controls return inert NONE or
		// EMPTY objects.
		@Override
		public Action2 createMenuItem(ActionContext<?> action)
		{
			return Action2.NONE;
		}

		@Override
		public <T> ActionGroup<T> createValueControl(GenericActionContext<T, ?> description)
		{
			// The same shared ActionGroup.EMPTY is returned whatever T is.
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

		@Override
		public ObservableValue<State> getState()
		{
			return new ConstantValue<>(State.NO_IMAGE);
		}

		@Override
		public ImagePainter getImagePainter()
		{
			return ImagePainter.NO_OP;
		}

	};

	/**
	 * The methods below are the ones this interface adds; EMPTY also implements inherited ones
	 * such as getImages and addRenderer.
	 */
	WindowedViewContext getWindowState();

	AnnotationLayer getPresentation();

	ActionResult applyModel(ObservableValue<RequestedImagePosition> value);

	ObservableValue<RequestedImagePosition> getModelValue();

	ActionResult bindDataValue(ObservableValue<ImageSelection> image);

	ObservableValue<ImageSelection> getDataValue();

	SelectionContext getSelectionState();

	void setNamedContext(NamedDisplayContext names);

	void setHandler(String name, ActionModifier handler);

	ActionResult applyInitialView(InitialViewPolicy policy);

	void setListenerState(ListenerState state);
}
