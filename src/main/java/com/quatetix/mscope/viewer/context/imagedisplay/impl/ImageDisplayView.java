/*
 * Wraps a delegate image source and, depending on the current slide's media state, either passes
 * image and size requests through to it or answers them with a 640x480 placeholder image. Two
 * listeners keep the published size in step with the slide. One records each size the delegate
 * produces. The other republishes that last size when the slide becomes available and otherwise
 * falls back to the default dimensions. For composite media sets the placeholders and the default
 * size are withheld, so a request may go unanswered until the delegate is ready. Both listeners
 * are registered in the constructor and detached in destroy.
 */
package com.quatetix.mscope.viewer.context.imagedisplay.impl;

import viewer.display.ImageOperation;
import viewer.display.ImageProducer;
import viewer.display.ImageProducerListener;
import viewer.display.ImageSource2;
import viewer.display.ImageSourceBase;
import viewer.display.ImageSupplier;
import viewer.display.Messages;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.RequestedImagePosition;
import viewer.display.StaticMediaLayer;
import viewer.display.ValueListener;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Wraps another image source and substitutes placeholder images while the current slide is not
 * available.
 */
public class ImageDisplayView extends ImageSourceBase implements ImageSource2 {

  /**
   * The initial view dimensions to return when there is no image presented. 
   */
  public static final PaintedImagePosition DEFAULT_DIMENSIONS =
      new StaticMediaLayer(640, 480);
  private final ImageSource2 delegate;
  private final ValueSource2<MediaSetItem> mediaSetHolder;
  private final ObservableValue<DisplayedSlideDescription> slideHolder;
  /**
   * Last size reported by the delegate. It is kept even while the slide is unavailable so that it
   * can be republished once the slide turns available, and it stays EMPTY until the delegate first
   * reports.
   */
  private PaintedImagePosition viewSize = PaintedImagePosition.EMPTY;

  /**
   * Reads the holder's current value rather than oldValue, so the decision always follows the
   * slide as it is now.
   */
  private ValueListener<DisplayedSlideDescription> slideListener =
      new ValueListener<DisplayedSlideDescription>() {

        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> observable,
            DisplayedSlideDescription oldValue) {

          DisplayedSlideDescription.MediaState state =
              slideHolder.getValue().getMediaState();
          switch(state) {
            case AVAILABLE:
              // The delegate's last recorded size becomes the published value again, without
              // asking the delegate for a new one.
              setValue(viewSize);
              break;
            default:
              // The delegate is released first in every state but available, including for
              // composite sets.
              delegate.release();
              // Composite media sets keep their previous published size instead of switching to
              // the placeholder dimensions.
              if (!mediaSetHolder.getValue().isComposite()) {
                setValue(DEFAULT_DIMENSIONS);
              }
              break;
          }
        }
      };

  private ImageProducerListener<PaintedImagePosition> sizeListener =
      new ImageProducerListener<PaintedImagePosition>() {

        @Override
        public void imageChanged(ImageProducer<PaintedImagePosition> producer,
            PaintedImagePosition newSize) {

          // Recorded before the state check, so a size that arrives while the slide is unavailable
          // is not lost.
          viewSize = newSize;
          DisplayedSlideDescription.MediaState state =
              slideHolder.getValue().getMediaState();
          switch(state) {
            case AVAILABLE:
              setValue(newSize);
              break;
            default:
              if (!mediaSetHolder.getValue().isComposite()) {
                setValue(DEFAULT_DIMENSIONS);
              }
              break;
          }
        }
      };

  /**
   * Shared by all instances and drawn on first use; both images are 640x480, matching
   * DEFAULT_DIMENSIONS.
   */
  private static BufferedImage notFoundImage = null;
  private static BufferedImage notReadyImage = null;
  
  public ImageDisplayView(ImageSource2 delegate, ValueSource2<MediaSetItem> mediaSetHolder,
      ObservableValue<DisplayedSlideDescription> slideHolder) {
    this.delegate = delegate;
    this.mediaSetHolder = mediaSetHolder;
    this.slideHolder = slideHolder;
    
    // Both registrations last until destroy, which is the only place that removes them.
    slideHolder.addListener(slideListener);
    delegate.addListener(sizeListener);
  }

  @Override
  public void destroy() {
    // The finally block runs the base destroy even if removing a listener throws.
    try {
      delegate.removeListener(sizeListener);
      sizeListener = null;
      slideHolder.removeListener(slideListener);
      slideListener = null;
    } finally {
      super.destroy();
    }
  }
  
  /**
   * Returns the current image, or a placeholder image if the slide is not available.
   */
  @Override
  public void requestImage(final ImageSupplier.ImageListener listener) {
    DisplayedSlideDescription.MediaState state =
        slideHolder.getValue().getMediaState();
    switch(state) {
      case AVAILABLE:
        // The delegate's image is passed on only when it is complete; an incomplete one gets the
        // not-ready image, except for composite sets, whose listener gets no callback at all.
        if (delegate.isComplete()) {
          delegate.requestImage(listener);
        } else if (!mediaSetHolder.getValue().isComposite()) {
          listener.onImage(getNotReadyImage());
        }
        break;
      case FAILED:
        // A failed slide gets the not-found image whether or not the set is composite.
        listener.onImage(getNotFoundImage());
        break;
      default:
        // Every other media state is treated like an incomplete delegate.
        if (!mediaSetHolder.getValue().isComposite()) {
          listener.onImage(getNotReadyImage());
        }
        break;
    }
  }
  
  @Override
  public void requestImage(final ImageProducer.Sink sink) {
    DisplayedSlideDescription.MediaState state =
        slideHolder.getValue().getMediaState();
    // Makes the same choices as the listener variant, but each placeholder is passed to the sink
    // together with DEFAULT_DIMENSIONS, so the sink gets 640x480 as the position.
    switch(state) {
      case AVAILABLE:
        if (delegate.isComplete()) {
          delegate.requestImage(sink);
        } else if (!mediaSetHolder.getValue().isComposite()) {
          sink.accept(getNotReadyImage(), DEFAULT_DIMENSIONS);
        }
        break;
      case FAILED:
        sink.accept(getNotFoundImage(), DEFAULT_DIMENSIONS);
        break;
      default:
        if (!mediaSetHolder.getValue().isComposite()) {
          sink.accept(getNotReadyImage(), DEFAULT_DIMENSIONS);
        }
        break;
    }
  }

  public PaintedImagePosition getViewSize() {
    DisplayedSlideDescription.MediaState state =
        slideHolder.getValue().getMediaState();
    // Unlike the listeners, this does not check for composite sets: every state but available
    // returns the default size. It also reads the delegate's current value, not the cached
    // viewSize.
    switch(state) {
      case AVAILABLE:
        return delegate.getValue();
      default:
        return DEFAULT_DIMENSIONS;    
    }
  }
  
  @Override
  public boolean isComplete() {
    // Reports complete in every state but available; only an available slide waits for the
    // delegate to be complete.
    return slideHolder.getValue().getMediaState() != DisplayedSlideDescription.MediaState.AVAILABLE
        || delegate.isComplete();
  }

  @Override
  public void renderInto(
      final ImageOperation.Operation<RequestedImagePosition, PaintedImagePosition> target,
      final RequestedImagePosition position, final ImageSize estimatedSize) {
    // Rendering always goes straight to the delegate, whatever the slide state, so placeholders
    // are never used here.
    delegate.renderInto(target, position, estimatedSize);
  }

  @Override
  public void release() {
    delegate.release();
  }

  /**
   * Constructs (lazily) an image displayed when the selected slide is not found.
   */
  static BufferedImage getNotFoundImage() {
    if (notFoundImage == null) {
      // Drawn only once: a white background with bold red text taken from the message bundle.
      notFoundImage = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = notFoundImage.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, 640, 480);
      g.setColor(Color.RED);
      g.setFont(g.getFont().deriveFont(Font.BOLD));
      String notFound = Messages.get("viewer.imagedisplay.error.not_found", new Object[0]);
      // The regex "\\n" splits the message at newline characters, so each line is centred on its
      // own.
      drawCenteredLines(notFound.split("\\n"), g);
      g.dispose();
    }
    return notFoundImage;
  }
  
  /**
   * Constructs (lazily) an image displayed when the selected slide is not yet available. 
   */
  static BufferedImage getNotReadyImage() {
    if (notReadyImage == null) {
      notReadyImage = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = notReadyImage.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, 640, 480);
      // Same layout as the not-found image, with gray text instead of red.
      g.setColor(Color.GRAY);
      g.setFont(g.getFont().deriveFont(Font.BOLD));
      String notReady = Messages.get("viewer.imagedisplay.info.image_not_ready",
          new Object[0]);
      drawCenteredLines(notReady.split("\\n"), g);
      g.dispose();
    }
    return notReadyImage;
  }
  
  /**
   * Draws the lines horizontally centred in the 640x480 image, spaced two line heights apart.
   */
  private static void drawCenteredLines(String[] lines, Graphics2D g) {
    // Counts lines so that each one sits two line heights below the one before it.
    int count = 0;

    for (String l : lines) {

      final Rectangle2D labelSize = g.getFontMetrics().getStringBounds(l, g);
      final int lineHeight = ((int) labelSize.getHeight());

      final int xPos = (640 - (int) labelSize.getWidth()) / 2;
      final int yPos = ((480 - (lines.length * lineHeight)) / 2) + (count * (lineHeight * 2));
      g.drawString(l, xPos, yPos);
      count++;
    }
  }

  @Override
  public PaintedImagePosition getValue() {
    // Reading the observed value gives the same answer as getViewSize.
    return getViewSize();
  }
}
