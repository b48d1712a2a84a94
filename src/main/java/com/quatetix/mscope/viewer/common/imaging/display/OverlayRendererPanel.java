/*
 * Paints registered overlay renderers on a component stacked above the image. Each added renderer
 * gets this panel as its change listener, and any change triggers a repaint. On screen,
 * paintComponent calls paint with the panel's own size, the current image position and the SCREEN
 * target. paint can also be called directly through ImagePainter for another target, and only
 * renderers that support that target draw, in list order.
 */
package com.quatetix.mscope.viewer.common.imaging.display;

import viewer.display.ChangeListener3;
import viewer.display.ListenerList;
import viewer.display.PaintedImagePosition;
import viewer.display.ValueSource2;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Renders overlays on top of the displayed image.
 * 
 */
class OverlayRendererPanel extends JComponent implements ChangeListener3, Destroyable,
    ImagePainter {

  private final ValueSource2<PaintedImagePosition> imagePositionProvider;

  private final ListenerList<ImageRenderer> renderers;

  OverlayRendererPanel(ValueSource2<PaintedImagePosition> imagePositionProvider,
      String... childrenToCollect) {

    this.imagePositionProvider = imagePositionProvider;
    renderers = new ListenerList<>(childrenToCollect);
  }

  /*
   * Destroyable
   */

  @Override
  public void destroy() {
    renderers.destroy();
  }

  /* 
   * ChangeListener
   */
  public void onRendererChanged(ImageRenderer attachment) {
    repaint();
  }

  @Override
  public void onChange(Object source) {
    // Sources are expected to be the renderers themselves, since addRenderer registers this panel
    // with each of them.
    onRendererChanged((ImageRenderer) source);
  }

  public ActionResult addRenderer(final ImageRenderer layer) {
    renderers.add(layer);
    layer.addListener(this);
    repaint();

    return new ActionResult() {
      @Override
      public void deactivate() {
        // Detaches the listener before dropping the renderer, so the panel stops reacting to a
        // renderer it no longer paints.
        layer.removeListener(OverlayRendererPanel.this);
        renderers.remove(layer);
        repaint();
      }
    };
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // screen painting
    if (!renderers.isEmpty()) {
      // The size passed is the panel's own, which the layered pane stretches over the whole
      // display rather than the image extent.
      paint((Graphics2D) g, new ImageSize(getWidth(), getHeight()),
          imagePositionProvider.getValue(), RenderingTarget.SCREEN);
    }
  }

  @Override
  public void paint(Graphics2D g2d, ImageSize imageSize, PaintedImagePosition state,
      RenderingTarget target) {
    if (!renderers.isEmpty()) {
      for (ImageRenderer overlay : renderers) {
        // Renderers that do not support the target are skipped, so one list can serve screen
        // painting and other targets.
        if (overlay.supports(target)) {
          overlay.paint(g2d, imageSize, state);
        }
      }
    }
  }
}
