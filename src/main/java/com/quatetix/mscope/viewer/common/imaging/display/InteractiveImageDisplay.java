/*
 * Adds mouse input and hover tracking to the image display. A mouse dispatcher built over the
 * position holder and content view receives press, motion and wheel events from the content view
 * and serves listeners added through addImageMouseListener. A HoverTracker watches motion across
 * the whole toolkit, exits from the content view and position changes. It publishes a
 * DisplayState: EMPTY when the pointer is outside the image, or a MousePosition pairing the
 * pointer with the current painted position. destroy detaches all of these before the base
 * teardown.
 */
package com.quatetix.mscope.viewer.common.imaging.display;

import viewer.display.ImageMouseDispatcher;
import viewer.display.ImageProducer;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.ValueHolder;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.media.ImageSize;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class InteractiveImageDisplay extends ImageDisplayView {

  // Implementation & state

  private final ValueHolder<DisplayState> hoverStateSource =
      new ValueHolder<DisplayState>(DisplayState.EMPTY);

  private ImageMouseDispatcher mouseHandler;
  private HoverTracker hoverTracker;

  public InteractiveImageDisplay(ImageProducer<PaintedImagePosition> imageBoxSource,
      ObservableValue<Color> backgroundColorProvider, String... subComponentsToCollect) {

    super(imageBoxSource, backgroundColorProvider);

    final JComponent contentView = getDisplayComponent();

    // mouse dispatcher
    mouseHandler = new ImageMouseDispatcher(getImagePositionProvider(), contentView,
        subComponentsToCollect);
    contentView.addMouseListener(mouseHandler);
    contentView.addMouseMotionListener(mouseHandler);
    contentView.addMouseWheelListener(mouseHandler);

    // hover tracking
    hoverTracker = new HoverTracker();
    contentView.addMouseListener(hoverTracker);
    // A toolkit-wide listener receives motion events from every component, including overlays
    // stacked above the content view, so hovering keeps updating while the pointer is over an
    // overlay.
    contentView.getToolkit().addAWTEventListener(hoverTracker, AWTEvent.MOUSE_MOTION_EVENT_MASK);
    getImagePositionProvider().addListener(hoverTracker);
  }

  @Override
  public void destroy() {
    try {
      final JComponent contentView = getDisplayComponent();

      final ImageMouseDispatcher mouseHandler = this.mouseHandler;
      // Nulled first, so addImageMouseListener returns NONE from here on.
      this.mouseHandler = null;
      if (mouseHandler != null) {
        contentView.removeMouseListener(mouseHandler);
        contentView.removeMouseMotionListener(mouseHandler);
        contentView.removeMouseWheelListener(mouseHandler);
      }

      getImagePositionProvider().removeListener(hoverTracker);
      contentView.getToolkit().removeAWTEventListener(hoverTracker);
      hoverTracker = null;

      hoverStateSource.destroy();
    } finally {
      // The finally ensures the base views are destroyed even if detaching a listener throws.
      super.destroy();
    }
  }

  public ActionResult addImageMouseListener(ImageDisplayMouseListener listener) {
    final ImageMouseDispatcher mouseHandler = this.mouseHandler;
    if (mouseHandler != null) {
      return mouseHandler.addListener(listener);
    }
    return ActionResult.NONE;
  }

  public ActionResult bindKeyStroke(final KeyStroke keyStroke,
      Action2 action) {
    // Bound on the root layered pane rather than on the content view.
    return EdtExecutor.bindKey(keyStroke, action, getRootComponent());
  }

  public ActionResult addTooltipProvider(ImageDisplayListener listener) {
    return getContentView().addTooltipProvider(listener);
  }

  public ObservableValue<DisplayState> getHoverState() {
    return hoverStateSource;
  }

  protected Point toDisplayPoint(MouseEvent event) {
    // Converts from whichever component fired the event into content-view coordinates, which the
    // toolkit-wide events need since they come from other components.
    return SwingUtilities.convertPoint((Component) event.getSource(), event.getPoint(),
        getContentView());
  }

  // Hover tracking

  private class HoverTracker extends MouseAdapter implements 
      ValueListener<PaintedImagePosition>, AWTEventListener {

    private Point hoverPoint = null;

    @Override
    public void valueChanged(ObservableValue<PaintedImagePosition> source,
        PaintedImagePosition newValue) {
      // a changed image position can change the hovered image point
      publishHoverState();
    }

    @Override
    public void mouseExited(MouseEvent event) {
      // only clear when the pointer is outside the image
      if (pointInImage(event) == null) {
        clearHoverPoint();
      }
    }

    @Override
    public void eventDispatched(AWTEvent event) {
      // Sees every motion event in the application, so events that are not mouse events or lack a
      // component source are ignored.
      if (event instanceof MouseEvent && event.getSource() instanceof Component) {
        Point pointInImage = pointInImage((MouseEvent) event);
        if (pointInImage != null) {
          setHoverPoint(pointInImage);
        } else {
          clearHoverPoint();
        }
      }
    }

    /**
     * @param event
     * @return point to display content if is under mouse, null otherwise
     */
    private Point pointInImage(MouseEvent event) {
      Point displayPoint = toDisplayPoint(event);
      // Bounds come from the published extent; with a 640x480 extent, display point (639, 479)
      // counts as inside and (640, 0) as outside.
      ImageSize imageSize = getImagePositionProvider().getValue().getExtent();
      // relies on point within component means point are within image coordinate
      // system
      if (displayPoint.x < 0 || displayPoint.x >= imageSize.getWidth() || displayPoint.y < 0
          || displayPoint.y >= imageSize.getHeight()) {
        return null;
      }
      return displayPoint;
    }

    private void setHoverPoint(Point pointInImage) {
      // Publishes only when the point differs, so further events on the same pixel set no new
      // state.
      if (!pointInImage.equals(hoverPoint)) {
        hoverPoint = pointInImage;
        publishHoverState();
      }
    }

    private void clearHoverPoint() {
      // Clearing an already cleared point publishes nothing, so EMPTY is set once per exit.
      if (hoverPoint != null) {
        hoverPoint = null;
        publishHoverState();
      }
    }

    private void publishHoverState() {
      if (hoverPoint == null) {
        hoverStateSource.set(DisplayState.EMPTY);
      } else {
        // A new MousePosition is built each time, holding the point and the position current at
        // publish time.
        hoverStateSource.set(new MousePosition(hoverPoint,
            getImagePositionProvider().getValue()));
      }
    }
  }
}
