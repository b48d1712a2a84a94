/*
 * Wires an image producer to a content view and a layered pane around it. A mutable position
 * holder starting at EMPTY goes to the content view as the setter it writes each painted position
 * into, and to the layered pane as the observable its background and overlay renderers read.
 * Callers embed getRootComponent, and overlays and renderers pass through to the layered pane.
 * destroy tears down the pane and then the content view.
 */
package com.quatetix.mscope.viewer.common.imaging.display;

import viewer.display.BooleanState;
import viewer.display.ImageProducer;
import viewer.display.MutableValue;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageRenderer;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;

import java.awt.Color;

import javax.swing.JComponent;

public class ImageDisplayView implements Destroyable {

  // Dependencies

  private final ImageProducer<PaintedImagePosition> imageBoxSource;
  private final MutableValue<PaintedImagePosition> imagePositionHolder;

  // View elements

  private final ImageDisplayContentView contentView;
  private final ImageDisplayLayeredPane layeredPane;

  public ImageDisplayView(ImageProducer<PaintedImagePosition> imageBoxSource,
      ObservableValue<Color> backgroundColorProvider) {
    this.imageBoxSource = imageBoxSource;

    // Must be set before the factory methods run, because createLayeredPane reads this field
    // rather than a parameter.
    imagePositionHolder = new MutableValue<PaintedImagePosition>(PaintedImagePosition.EMPTY);

    contentView = createContentView(imageBoxSource, imagePositionHolder);
    layeredPane = createLayeredPane(contentView, backgroundColorProvider);
  }

  @Override
  public void destroy() {
    layeredPane.destroy();
    contentView.destroy();
  }

  /**
   * Protected factory; the holder arrives here typed only by its setter side, which the content
   * view writes each painted position into.
   */
  protected ImageDisplayContentView createContentView(
      ImageProducer<PaintedImagePosition> imageBoxSource,
      BooleanState<PaintedImagePosition> imageSizeHolder) {
    return new ImageDisplayContentView(imageBoxSource, imageSizeHolder);
  }

  protected ImageDisplayLayeredPane createLayeredPane(ImageDisplayContentView contentView,
      ObservableValue<Color> backgroundColorProvider) {
    // The pane observes the same holder the content view writes, so overlays follow each repaint
    // of the image.
    return new ImageDisplayLayeredPane(imagePositionHolder, contentView,
        backgroundColorProvider);
  }

  protected ImageProducer<PaintedImagePosition> getImageBox() {
    return imageBoxSource;
  }

  public ActionResult addOverlay(JComponent component, OverlayComponentPosition position,
      InteractiveImageDisplayContext.VisibilityOption visibility) {
    return getLayeredPane().addOverlay(component, position);
  }

  public ActionResult addRenderer(ImageRenderer renderer) {
    return layeredPane.addRenderer(renderer);
  }

  public ImagePainter getOverlayRenderer() {
    return layeredPane.getOverlayRenderer();
  }

  public JComponent getRootComponent() {
    // The layered pane, not the content view, is the component callers place in their UI.
    return layeredPane;
  }

  protected JComponent getDisplayComponent() {
    return contentView;
  }

  ImageDisplayLayeredPane getLayeredPane() {
    return layeredPane;
  }

  ImageDisplayContentView getContentView() {
    return contentView;
  }

  public ObservableValue<PaintedImagePosition> getImagePositionProvider() {
    return imagePositionHolder;
  }
}
