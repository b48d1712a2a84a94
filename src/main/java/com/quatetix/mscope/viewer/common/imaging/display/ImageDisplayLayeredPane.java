/*
 * Stacks four children in a layered pane: a background panel at the bottom, the image content view
 * above it, an overlay renderer panel one layer higher and a panel of overlay Swing components on
 * the palette layer. The children are created at once but added on the event thread. doLayout
 * centers the content view at its reported image size and stretches every other child over the
 * whole pane. destroy removes the children and nulls the overlay fields, after which addOverlay,
 * addRenderer and getOverlayRenderer fall back to NONE or NO_OP. The background panel repaints on
 * position changes and takes its color from the color provider.
 */
package com.quatetix.mscope.viewer.common.imaging.display;

import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageRenderer;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPanel;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * Displays an image and uses a {@link JLayeredPane} so that Swing components can overlay the image.
 * 
 */
class ImageDisplayLayeredPane extends JLayeredPane implements Destroyable {

  // Dependencies

  private final ObservableValue<PaintedImagePosition> imagePositionProvider;
  private final ObservableValue<Color> backgroundColorProvider;

  /**
   * Shared with ImageDisplayView, which destroys it; this pane only adds it as a child and reads
   * its image size for layout.
   */
  private final ImageDisplayContentView imageDisplayContentView;

  // View elements

  private OverlayRendererPanel overlayRendererPanel;
  private JComponent overlayPanel;
  /**
   * Assigned inside the event-thread task of buildChildren, so it can still be null right after
   * construction.
   */
  private Bottom bottom;

  ImageDisplayLayeredPane(ObservableValue<PaintedImagePosition> imagePositionProvider,
      ImageDisplayContentView imageDisplayContentView,
      ObservableValue<Color> backgroundColorProvider) {
    this.imagePositionProvider = imagePositionProvider;
    this.imageDisplayContentView = imageDisplayContentView;
    this.backgroundColorProvider = backgroundColorProvider;

    buildChildren();
  }

  @Override
  public void destroy() {
    setLayout(null);
    removeAll();

    // Each field is copied and nulled before teardown, so calls that read it afterwards see null
    // and return their fallback.
    final JComponent overlayPanelCopy = overlayPanel;
    overlayPanel = null;
    if (overlayPanelCopy != null) {
      overlayPanelCopy.setLayout(null);
      overlayPanelCopy.removeAll();
    }

    final Destroyable overlayRendererPanelCopy = overlayRendererPanel;
    overlayRendererPanel = null;
    if (overlayRendererPanelCopy != null) {
      overlayRendererPanelCopy.destroy();
    }

    final Destroyable bottomCopy = bottom;
    bottom = null;
    if (bottomCopy != null) {
      bottomCopy.destroy();
    }
  }

  private void buildChildren() {
    // made at once, so that overlays and renderers can be added before the event thread places them
    overlayPanel = new OverlayComponentPanel();
    overlayRendererPanel = new OverlayRendererPanel(imagePositionProvider);
    EdtExecutor.runOnEdt(new Runnable() {
      public void run() {
        // overlay components
        setLayer(overlayPanel, JLayeredPane.PALETTE_LAYER.intValue());
        add(overlayPanel);

        // overlay renderers
        setLayer(overlayRendererPanel, JLayeredPane.DEFAULT_LAYER.intValue() + 1);
        add(overlayRendererPanel);

        // painted image
        setLayer(imageDisplayContentView, JLayeredPane.DEFAULT_LAYER.intValue());
        add(imageDisplayContentView);

        // background outside the painted image
        bottom = new Bottom(imagePositionProvider, backgroundColorProvider);
        setLayer(bottom, JLayeredPane.DEFAULT_LAYER.intValue() - 1);
        add(bottom);
      }
    });
  }

  public ActionResult addOverlay(JComponent component, OverlayComponentPosition option) {
    // Read once into a local, so the returned handle removes the component from the same panel
    // that received it, even after destroy nulls the field.
    final JComponent overlay = overlayPanel;
    if (overlay != null) {
      // The position option serves as the overlay panel's layout constraint for this component.
      overlay.add(component, option);
      return new ActionResult() {

        @Override
        public void deactivate() {
          overlay.remove(component);
        }
      };
    }
    return ActionResult.NONE;
  }

  public ActionResult addRenderer(ImageRenderer renderer) {
    final OverlayRendererPanel overlayRendererPanel = this.overlayRendererPanel;
    if (overlayRendererPanel != null) {
      return overlayRendererPanel.addRenderer(renderer);
    }
    return ActionResult.NONE;
  }

  public ImagePainter getOverlayRenderer() {
    final OverlayRendererPanel overlayRendererPanel = this.overlayRendererPanel;
    if (overlayRendererPanel != null) {
      return overlayRendererPanel;
    }
    return ImagePainter.NO_OP;
  }

  @Override
  public void setOpaque(boolean opaque) {
    // keep image display content view opacity in sync
    imageDisplayContentView.setOpaque(opaque);
    super.setOpaque(opaque);
  }

  @Override
  public final void doLayout() {
    // Holds the AWT tree lock, as standard container layout does, so the child list cannot change
    // during the loop.
    synchronized (getTreeLock()) {
      layoutChildren();
    }
  }

  protected void layoutChildren() {
    final int width = getWidth();
    final int height = getHeight();

    ImageSize imageSize = imageDisplayContentView.getImageSize();
    // Clamped to at least 1, so an empty or zero size still yields a 1x1 box.
    final int imageWidth = Math.max(imageSize.getWidth(), 1);
    final int imageHeight = Math.max(imageSize.getHeight(), 1);

    for (Component child : getComponents()) {
      if (child == imageDisplayContentView) {
        // place image components and center the content in the display
        child.setBounds((width - imageWidth) / 2, (height - imageHeight) / 2, imageWidth,
            imageHeight);

      } else {
        // place overlay components
        child.setBounds(0, 0, width, height);
      }
    }
  }

  /**
   * Opaque panel under the image that fills every area the image does not cover with the current
   * background color.
   */
  private static class Bottom extends JPanel implements Destroyable {

    private final ObservableValue<PaintedImagePosition> imagePositionProvider;
    private final ObservableValue<Color> backgroundColorProvider;

    private Bottom(ObservableValue<PaintedImagePosition> imagePositionProvider,
        ObservableValue<Color> backgroundColorProvider) {
      this.imagePositionProvider = imagePositionProvider;
      this.backgroundColorProvider = backgroundColorProvider;

      // The listener fields are set by their initializers before this constructor body runs, so
      // they are non-null here.
      imagePositionProvider.addListener(imagePositionObserver);
      backgroundColorProvider.addListener(backgroundColorObserver);

      setOpaque(true);
      updateBackground();
    }

    @Override
    public void destroy() {
      imagePositionProvider.removeListener(imagePositionObserver);
      imagePositionObserver = null;
      backgroundColorProvider.removeListener(backgroundColorObserver);
      backgroundColorObserver = null;
    }

    void updateBackground() {
      // Pulls the current value from the provider rather than using the value handed to the
      // listener.
      setBackground(backgroundColorProvider.getValue());
    }

    // listeners
    private ValueListener<PaintedImagePosition> imagePositionObserver =
        new ValueListener<PaintedImagePosition>() {
          @Override
          public void valueChanged(ObservableValue<PaintedImagePosition> source, PaintedImagePosition newValue) {
            // Only repaints; the color itself is updated by backgroundColorObserver.
            repaint();
          } 
        }; 

    private ValueListener<Color> backgroundColorObserver = new ValueListener<Color>() {

      @Override
      public void valueChanged(ObservableValue<Color> source, Color newValue) {
        updateBackground();
      }
    };
    
  }  
}
