/*
 * Turns Swing mouse, motion and wheel events on one component into calls on a list of
 * ImageDisplayMouseListener objects, each given the pointer as a DisplayState built from the
 * current painted image position. For press, click, release, drag and wheel events, listeners are
 * tried in list order and the first that returns true stops the rest; every listener gets each
 * move. The held button and the last event are shared state across handlers. When the painted
 * image position changes, the last event is replayed as an IMAGE-origin move or drag, so listeners
 * see new content under a still pointer.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.common.imaging.display.MousePosition;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

public class ImageMouseDispatcher implements Destroyable, MouseListener, MouseMotionListener, MouseWheelListener
{
	private final ObservableValue<PaintedImagePosition> imageSource;
	private final ListenerList<ImageDisplayMouseListener> listeners;
	private final JComponent component;
	/**
	 * Most recent pointer event, replayed when the image changes; set to a copy at (-1,-1) on exit
	 * so that replay is skipped.
	 */
	private MouseEvent lastEvent = null;
	/**
	 * Button held in the current gesture, or NONE; decides between move and drag on exit and on
	 * replay.
	 */
	ImageDisplayMouseListener.Button button = ImageDisplayMouseListener.Button.NONE;

	public ImageMouseDispatcher(ObservableValue<PaintedImagePosition> imageSource, JComponent component, String... actions)
	{
		this.imageSource = imageSource;
		this.component = component;
		listeners = new ListenerList<ImageDisplayMouseListener>(actions);

		// Registered for the whole lifetime and removed only in destroy.
		imageSource.addListener(imageListener);
	}

	@Override
	public void destroy()
	{
		imageSource.removeListener(imageListener);
		imageListener = null;
		lastEvent = null;
		listeners.destroy();
	}

	public ActionResult addListener(final ImageDisplayMouseListener listener)
	{
		listeners.add(listener);
		return new ActionResult()
		{
			@Override
			public void deactivate()
			{
				listeners.remove(listener);
			}
		};
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Stored in the field, unlike click and release, so later drag events report the button
		// that started the gesture.
		button = MouseButtonMapper.buttonOf(e);

		DisplayState imagePosition = toImagePoint(e);
		MouseEventWrapper event = new MouseEventWrapper(e);

		for (ImageDisplayMouseListener listener : listeners)
		{
			if (listener.mousePressed(button, imagePosition, event, component))
				return;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Local variable shadowing the field, so a click leaves the held button untouched.
		ImageDisplayMouseListener.Button button = MouseButtonMapper.buttonOf(e);
		int count = e.getClickCount();

		DisplayState imagePosition = toImagePoint(e);
		MouseEventWrapper event = new MouseEventWrapper(e);

		for (ImageDisplayMouseListener listener : listeners)
		{
			if (listener.mouseClicked(button, count, imagePosition, event, component))
				return;
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		ImageDisplayMouseListener.Button button = MouseButtonMapper.buttonOf(e);

		DisplayState imagePosition = toImagePoint(e);
		MouseEventWrapper event = new MouseEventWrapper(e);

		for (ImageDisplayMouseListener listener : listeners)
		{
			// break rather than return so the reset below still runs when a listener consumes the
			// release.
			if (listener.mouseReleased(button, imagePosition, event, component))
				break;
		}

		this.button = ImageDisplayMouseListener.Button.NONE;
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		lastEvent = e;
		dispatchDrag(e, ImageDisplayMouseListener.MotionOrigin.MOUSE);
	}

	private void dispatchDrag(MouseEvent e, ImageDisplayMouseListener.MotionOrigin type)
	{
		DisplayState imagePosition = toImagePoint(e);
		MouseEventWrapper event = new MouseEventWrapper(e);

		for (ImageDisplayMouseListener listener : listeners)
		{
			if (listener.mouseDragged(button, imagePosition, event, type, component))
				return;
		}
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		// A plain move means no button is held, so the field is reset here as well as on release.
		button = ImageDisplayMouseListener.Button.NONE;
		lastEvent = e;
		dispatchMove(e, ImageDisplayMouseListener.MotionOrigin.MOUSE);
	}

	private void dispatchMove(MouseEvent e, ImageDisplayMouseListener.MotionOrigin type)
	{
		DisplayState imagePosition = toImagePoint(e);
		MouseEventWrapper event = new MouseEventWrapper(e);

		for (ImageDisplayMouseListener listener : listeners)
			listener.mouseMoved(imagePosition, event, type, component);
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		lastEvent = e;
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// A position outside the component lets listeners see the pointer leave
		lastEvent = new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiersEx(), -1, -1, 0, false, e.getButton());

		// Listeners first get the real exit position, then the (-1,-1) copy, which toImagePoint
		// maps to DisplayState.EMPTY.
		if (button == ImageDisplayMouseListener.Button.NONE)
		{
			dispatchMove(e, ImageDisplayMouseListener.MotionOrigin.MOUSE);
			dispatchMove(lastEvent, ImageDisplayMouseListener.MotionOrigin.MOUSE);
		}
		else
		{
			dispatchDrag(e, ImageDisplayMouseListener.MotionOrigin.MOUSE);
			dispatchDrag(lastEvent, ImageDisplayMouseListener.MotionOrigin.MOUSE);
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Rotation zero or below gives FORWARD and above zero gives BACKWARD, with the step as its
		// magnitude: -2 yields FORWARD with step 2, and 0 yields FORWARD with step 0.
		ImageDisplayMouseListener.WheelDirection direction = e.getWheelRotation() < 1 ? ImageDisplayMouseListener.WheelDirection.FORWARD : ImageDisplayMouseListener.WheelDirection.BACKWARD;
		int changeStep = Math.abs(e.getWheelRotation());
		DisplayState imagePosition = toImagePoint(e);
		MouseEventWrapper event = new MouseEventWrapper(e);
		for (ImageDisplayMouseListener listener : listeners)
			if (listener.mouseWheelMoved(direction, changeStep, imagePosition, event, component))
				return;
	}

	protected DisplayState toImagePoint(MouseEvent e)
	{
		// Positions equal to the width or height still count as inside; only negative or larger
		// coordinates yield EMPTY.
		if (e.getX() < 0 || e.getY() < 0 || e.getX() > component.getWidth() || e.getY() > component.getHeight())
			return DisplayState.EMPTY;

		return new MousePosition(e.getPoint(), imageSource.getValue());
	}

	private ValueListener<PaintedImagePosition> imageListener = new ValueListener<PaintedImagePosition>()
	{
		@Override
		public void valueChanged(ObservableValue<PaintedImagePosition> element, PaintedImagePosition oldValue)
		{
			// The replay goes through EdtExecutor.runOnEdt so it runs on the Swing event thread
			// like the other handlers.
			EdtExecutor.runOnEdt(new Runnable()
			{
				@Override
				public void run()
				{
					// Read once into a local because the field can be replaced; a null event (no
					// pointer seen yet) or negative coordinates (pointer has left) mean nothing to
					// replay.
					MouseEvent event = lastEvent;
					if (event == null || event.getX() < 0 || event.getY() < 0)
						return;

					if (button == ImageDisplayMouseListener.Button.NONE)
						dispatchMove(event, ImageDisplayMouseListener.MotionOrigin.IMAGE);
					else
						dispatchDrag(event, ImageDisplayMouseListener.MotionOrigin.IMAGE);
				}
			});
		}
	};
}
