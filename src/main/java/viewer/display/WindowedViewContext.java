/*
 * Defines the context of a single window cell. It links back to its viewer, exposes its Swing
 * component and frame, and holds an image display context. The shared EMPTY links to
 * ViewerContext.EMPTY and ImageDisplayContext.EMPTY, so the three empty contexts reach one
 * another. Its slide queries return the empty image context's values, and its window and button
 * creation throw UnsupportedOperationException.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.commonviewer.common.event.MessageBus;
import com.quatetix.mscope.commonviewer.common.view.windows.WindowAware;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;

import java.awt.Frame;

import javax.swing.JComponent;

public interface WindowedViewContext extends Cell
{
	public static WindowedViewContext EMPTY = new WindowedViewContext()
	{

		@Override
		public ViewerContext getViewer()
		{
			return ViewerContext.EMPTY;
		}

		// Opening a window throws here, whereas the empty viewer's showWindow also throws, so no
		// empty context can open a window.
		@Override
		public ActionResult showWindow(String title, JComponent content, WindowAware size, Action2 closeHandler, ActionGroup<ImageSize> sizes)
		{
			throw new UnsupportedOperationException();
		}

		// The empty cell has no Swing component or frame and returns null for both, so callers
		// must check before adding it to a layout or parenting a dialog.
		@Override
		public JComponent getComponent()
		{
			return null;
		}

		@Override
		public Frame getFrame()
		{
			return null;
		}

		// Each call builds a new constant holding a zero-by-zero size; getSizeValue likewise
		// returns a new constant of zero.
		@Override
		public ObservableValue<ImageSize> getMediaValue()
		{
			return new ConstantValue<>(new ImageSize(0, 0));
		}

		@Override
		public ObservableValue<Long> getSizeValue()
		{
			return new ConstantValue<>((long) 0);
		}

		@Override
		public EmapiServiceProvider getProviderMode()
		{
			return EmapiServiceProvider.NONE;
		}

		// Hands out the shared empty image context, whose attach methods throw.
		@Override
		public ImageDisplayContext getImageContext()
		{
			return ImageDisplayContext.EMPTY;
		}

		// These forward to the empty image context, so a cell and its image context report
		// matching empty values.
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

		// Throws, although createMenuItem and createValueControl return inert objects instead.
		@Override
		public ActionResult createButton(ActionState action)
		{
			throw new UnsupportedOperationException();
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
		public void logError(String title, String message, Exception error)
		{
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

	};

	ViewerContext getViewer();

	ActionResult showWindow(String title, JComponent content, WindowAware size, Action2 closeHandler, ActionGroup<ImageSize> sizes);

	JComponent getComponent();

	Frame getFrame();

	ObservableValue<ImageSize> getMediaValue();

	ObservableValue<Long> getSizeValue();

	EmapiServiceProvider getProviderMode();

	ImageDisplayContext getImageContext();
}
