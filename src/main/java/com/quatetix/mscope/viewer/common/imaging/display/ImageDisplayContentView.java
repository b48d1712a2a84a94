/*
 * Draws the image held by an image producer at the component's origin and reports its size for
 * layout. The constructor registers as a producer listener and reads the current position once.
 * Both paths feed updateImageSize, which hops to the event thread and either stores a new extent
 * and revalidates or just repaints. Each paint records the painted position, later paired with
 * mouse points for tooltips, and writes it to the optional position setter. Tooltip providers are
 * asked in insertion order and the first non-null answer wins.
 */
package com.quatetix.mscope.viewer.common.imaging.display;

import viewer.display.BooleanState;
import viewer.display.ImageProducer;
import viewer.display.ImageProducerListener;
import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayListener;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Presents the content of an image-display.
 */
public class ImageDisplayContentView extends JComponent implements ImageProducerListener<PaintedImagePosition>, Destroyable {

  // Drawing

  private final ImageProducer<PaintedImagePosition> imageBox;
  /**
   * May be null; paintComponent then skips writing the position back.
   */
  private final BooleanState<PaintedImagePosition> imagePositionSetter;

  /**
   * Copy-on-write, so providers can be added or removed from any thread while tooltipAt iterates.
   */
  private final List<ImageDisplayListener> tooltipProviders = new CopyOnWriteArrayList<>();

  /**
   * Last position seen while painting; starts as EMPTY so a tooltip request before the first paint
   * still gets a position object.
   */
  private PaintedImagePosition paintedImagePosition = PaintedImagePosition.EMPTY;
  private ImageSize imageSize = new ImageSize();

  protected ImageDisplayContentView(ImageProducer<PaintedImagePosition> imageBox,
      BooleanState<PaintedImagePosition> imagePositionSetter) {

    this.imageBox = imageBox;
    this.imagePositionSetter = imagePositionSetter;

    // listen to factory
    imageBox.addListener(this);
    // Reads the producer's current state once, so a view created after an image already exists
    // gets its size without waiting for the next change event.
    imageBox.withImage(new ImageProducer.ImageVisitor<PaintedImagePosition>() {

      @Override
      public void visit(BufferedImage image, PaintedImagePosition order) {
        updateImageSize(order != null ? order.getExtent() : ImageSize.EMPTY); // the painted image is the size of the viewport
      }
    });

    // init interaction
    initInteraction();
  }

  @Override
  public void destroy() {
    tooltipProviders.clear();
    imageBox.removeListener(this);
    // Removal is queued on the event thread, so the mouse listeners are only gone some time after
    // destroy returns.
    removeMouseListeners();
  }

  private void initInteraction() {
    EdtExecutor.runOnEdt(new Runnable() { 
    	public void run() {
    		// do not define layout to prevent component scale the content
    		setSize(1, 1);

    		addMouseListener(new MouseAdapter() {
    			@Override
    			public void mousePressed(MouseEvent event) {
    				// soft grab key focus
    				requestFocusInWindow();
    			}
    		});		
    	}
    });
  }

  private void removeMouseListeners() {
    EdtExecutor.runLater(new Runnable() {
      public void run() {
        for (MouseListener ml : getMouseListeners()) {
          removeMouseListener(ml);
        }
      }
    });
  }

  public ImageSize getImageSize() {
    return imageSize;
  }

  // Paint and resize

  @Override
  protected final void paintComponent(final Graphics g) {
    super.paintComponent(g);

    imageBox.withImage(new ImageProducer.ImageVisitor<PaintedImagePosition>() {

      @Override
      public void visit(BufferedImage image, PaintedImagePosition position) {

        // Nothing is drawn or recorded while the producer lacks an image or a position, so the
        // previous paintedImagePosition stays in use for tooltips.
        if (image != null && position != null) {

          drawImage(image, g);

          // remember position for mouse coordinate calculation
          paintedImagePosition = position;

          // write image position back
          if (imagePositionSetter != null) {
            // remove rendering info from painted position
            imagePositionSetter.set(position.isPainted() ? position : PaintedImagePosition.EMPTY);
          }
        }
      }
    });
  }

  /**
   * Protected so subclasses can draw differently; the default draws unscaled at the top-left
   * corner, matching the bounds the layered pane gives this view.
   */
  protected void drawImage(BufferedImage image, Graphics g) {
    // plain drawing
    g.drawImage(image, 0, 0, null);
  }

  // Tooltip

  @Override
  public String getToolTipText(MouseEvent event) {
    // Text of the first provider that answers, or the text of Tooltip.NONE when none does.
    return tooltipAt(event).getText();
  }

  // Implementation details

  private ImageDisplayListener.Tooltip tooltipAt(MouseEvent event) {
    // Pairs the raw component point with the last painted position, giving each provider both.
    MousePosition pos = new MousePosition(event.getPoint(), paintedImagePosition);

    for (ImageDisplayListener tp : tooltipProviders) {
      ImageDisplayListener.Tooltip t = tp.getTooltip(pos);
      if (t != null) {
        return t;
      }
    }
    return ImageDisplayListener.Tooltip.NONE;
  }

  private void updateImageSize(final ImageSize size) {
    // EMPTY is compared by identity, so an equal but distinct empty size still goes on to the
    // equality check below.
    if (size == ImageSize.EMPTY) {
      return;
    } else if (!SwingUtilities.isEventDispatchThread()) {

      // Re-enters this method on the event thread, so imageSize is only ever written there.
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          updateImageSize(size);
        }
      });
      return;
    }
    // A new extent such as 800x600 replacing 640x480 triggers revalidate so the layered pane
    // re-centers this view; an unchanged extent only repaints, since the pixels may still have
    // changed.
    if (!imageSize.equals(size)) {
      // size changed
      imageSize = size;

      revalidate();
    } else {
      repaint();
    }
  }

  /**
   * The cursor is never set on this component itself; it goes only to the parent, and nothing
   * happens while there is no parent.
   */
  @Override
  public void setCursor(Cursor cursor) {

    // propagate to parent
    Component parent = getParent();
    if (parent != null) {
      parent.setCursor(cursor);
    }
  }

  public ActionResult addTooltipProvider(final ImageDisplayListener listener) {

    tooltipProviders.add(listener);

    // enable ToolTipManager, but getToolTipText itself decides what and how to
    // show
    setToolTipText("");

    return new ActionResult() {

      @Override
      public void deactivate() {
        // Removes only this provider; others stay registered.
        tooltipProviders.remove(listener);
      }
    };
  }

  // handles image position changes of the producer
  @Override
  public void imageChanged(ImageProducer<PaintedImagePosition> producer, PaintedImagePosition value) {
    // A null value maps to EMPTY, which updateImageSize ignores, so the last known size stays.
    updateImageSize(value != null ? value.getExtent() : ImageSize.EMPTY);
  }
}
