/*
 * Shows a slide rendered by a SlideRenderProducer. That producer is fed from the slide description
 * and two local holders: a requested image position and an image selection. A
 * DisposableImageSlideController is built over the producer and serves both as the image layer and
 * as the public provider. Callers can bind either holder to an outside observable, and each bind
 * returns an ActionResult whose deactivate unbinds it. Pressing the mouse on the display component
 * activates the controller, and releasing it deactivates the controller. destroy tears down the
 * controller, the producer and both holders, and then the base view.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.EmapiServiceProvider;
import com.quatetix.mscope.emapiclient.provider.ImageSource;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class ImageSlideView extends ImageSlideViewBase {

  private final SlideRenderProducer slideController;
  private final DisposableImageSlideController overlayController;
  /**
   * Holder for the requested image position, starting at NO_POSITION. It is shared with the
   * producer and the controller, and addBrightnessListener rebinds it.
   */
  private final ValueHolder<RequestedImagePosition> brightnessSource =
      new ValueHolder<RequestedImagePosition>(RequestedImagePosition.NO_POSITION);
  /**
   * Holder for the image selection, starting at NO_IMAGE_SELECTION. The producer reads it on each
   * render request.
   */
  private final ValueHolder<ImageSelection> focusSource =
      new ValueHolder<ImageSelection>(ImageSelection.NO_IMAGE_SELECTION);

  public ImageSlideView(ImageSource2 imageSource,
                        ObservableValue<DisplayedSlideDescription> slideSource,
                        ObservableValue<Color> skinSource,
                        DataProvider dataProvider,
                        EmapiServiceProvider serviceProvider,
                        String[] unBrandedIconResourceList,
                        String[] viewHelpContextList)
  {
    // Delegates with an empty array of brandable icon prefixes.
    this(imageSource, slideSource, skinSource, dataProvider, serviceProvider,
         unBrandedIconResourceList, new String[0], viewHelpContextList);
  }

  public ImageSlideView(ImageSource2 imageSource,
                        ObservableValue<DisplayedSlideDescription> slideSource,
                        ObservableValue<Color> skinSource,
                        DataProvider dataProvider,
                        EmapiServiceProvider serviceProvider,
                        String[] unBrandedIconResourceList,
                        String[] brandableIconResourcePrefixes,
                        String[] viewHelpContextList)
  {

    super(imageSource, skinSource, brandableIconResourcePrefixes);
    // The producer is built first because the controller takes it as its image source.
    this.slideController =
        new SlideRenderProducer(slideSource, brightnessSource, focusSource,
                                serviceProvider);
    this.overlayController =
        new DisposableImageSlideController(slideController,
                                                                 imageSource,
                                                                 dataProvider,
                                                                 brightnessSource,
                                                                 skinSource,
                                                                 unBrandedIconResourceList,
                                                                 viewHelpContextList);
    attachMouseHandler();

  }

  @Override
  public void destroy() {
    // Disposes the controller before the producer it wraps, then the holders both depend on. The
    // base destroy runs in finally even if one of these throws.
    try {
      overlayController.dispose();
      slideController.destroy();
      focusSource.destroy();
      brightnessSource.destroy();
    } finally {
      super.destroy();
    }

  }

  /**
   * Returns the same controller object as getImageLayer, typed as an ImageSource.
   */
  public ImageSource getProvider() {
    return overlayController;
  }

  @Override
  protected ImageSlideController getImageLayer() {
    return overlayController;
  }

  private void attachMouseHandler() {

    // Swing components must be touched on the event dispatch thread. A call from another thread
    // re-posts itself there and returns, so in that case the listener is added after the
    // constructor has finished.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          attachMouseHandler();
        }
      });
      return;
    }

    MouseAdapter mouseAdapter = new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {
        // Together with the release handler below, this keeps the controller active only between a
        // press and the following release.
        overlayController.activate();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        overlayController.deactivate();
      }
    };
    getDisplayComponent().addMouseListener(mouseAdapter);
  }

  public ActionResult addBrightnessListener(ObservableValue<RequestedImagePosition> brightnessSource) {
    // The parameter shadows the field, so this. is needed to reach the holder. From here on the
    // holder follows the given observable until unbind.
    this.brightnessSource.bindTo(brightnessSource);
    return new ActionResult() {

      @Override
      public void deactivate() {
        // The parameter is effectively final and would be captured by this inner class, so the
        // outer-instance qualifier is needed to unbind the field's holder.
        ImageSlideView.this.brightnessSource.unbind();
      }
    };
  }

  public ActionResult addFocusListener(ObservableValue<ImageSelection> focusSource) {
    this.focusSource.bindTo(focusSource);
    return new ActionResult()
    {

      @Override
      public void deactivate() {
        ImageSlideView.this.focusSource.unbind();
      }
    };
  }

  /**
   * Exposes the local position holder read-only, so callers can observe the position without
   * rebinding it.
   */
  public ObservableValue<RequestedImagePosition> getBrightnessSource() {
    return brightnessSource;
  }

}
