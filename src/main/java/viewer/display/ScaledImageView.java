/*
 * Shows an image loaded from a URL, starting from a still image, and sizes it by an observable
 * zoom and an observable media-source setting. An ImageProvider loads and publishes the image.
 * RenderRequestSource combines the provider's stream with the size and zoom observables into the
 * requested position that the DisposableImageSlideController renders. It notifies on each zoom or
 * size change and recomputes on every read. A listener on the image box asks for the root
 * component to be resized to each new layer size. destroy removes the listener and then disposes
 * the controller, the provider and the base view.
 */
package viewer.display;

import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.emapiclient.provider.DataProvider;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.URL;

public class ScaledImageView extends ImageSlideViewBase {

  /**
   * Base size that RenderRequestSource scales by the zoom to get the requested extent.
   */
  public static final ImageSize DEFAULT_SIZE = new ImageSize(256, 256);
  private final ImageProvider imageProvider;
  private final DisposableImageSlideController imageLayer;
  /**
   * Last layer size seen by sizeListener, starting at EMPTY.
   */
  private ImageSize currentSize = ImageSize.EMPTY;
  private ImageProducerListener<PaintedImagePosition> sizeListener = new ImageProducerListener<PaintedImagePosition>() {

    @Override
    public void imageChanged(ImageProducer<PaintedImagePosition> producer, PaintedImagePosition value) {
      ImageSize newSize = value.getLayerSize();
      // The stored size changes only when it differs. The resize below is still requested on every
      // image change.
      if (!ObjectUtils.equalsSafe(currentSize, newSize)) {
        currentSize = newSize;
      }
      EdtExecutor.resize(getRootComponent(), newSize.getWidth(), newSize.getHeight());
    }
  };

  public ScaledImageView(BufferedImage stillImage,
                         ObservableValue<URL> imageSource,
                         ObservableValue<MediaSource> sizeSource,
                         ObservableValue<Double> zoomSource,
                         ObservableValue<Color> skinSource,
                         FailureHandler failureHandler,
                         DataProvider dataProvider,
                         String[] unBrandedIconResourceList,
                         String[] viewHelpContextList)
  {
    // Delegates with an empty array of brandable icon directories.
    this(stillImage, imageSource, sizeSource, zoomSource, skinSource, failureHandler,
         dataProvider, unBrandedIconResourceList, new String[0], viewHelpContextList);
  }

  public ScaledImageView(BufferedImage stillImage,
                         ObservableValue<URL> imageSource,
                         ObservableValue<MediaSource> sizeSource,
                         ObservableValue<Double> zoomSource,
                         ObservableValue<Color> skinSource,
                         FailureHandler failureHandler,
                         DataProvider dataProvider,
                         String[] unBrandedIconResourceList,
                         String[] brandableIconDirs,
                         String[] viewHelpContextList)
  {
    // The base view gets a static source for the still image. Its image box is later cast to
    // ImageSource2 and passed to the controller.
    super(new StaticImageSource(stillImage), skinSource, brandableIconDirs);
    // Creating the provider starts the first URL load immediately, because its constructor calls
    // loadImage.
    imageProvider = new ImageProvider(stillImage, imageSource, failureHandler, dataProvider);
    // The request source reads the provider's stream, so the sizing computation always works from
    // the currently loaded image.
    imageLayer =
        new DisposableImageSlideController(imageProvider,
                                                                 (ImageSource2) getImageBox(),
                                                                 dataProvider,
                                                                 new RenderRequestSource(imageProvider.getStream(),
                                                                                         sizeSource,
                                                                                         zoomSource),
                                                                 skinSource,
                                                                 unBrandedIconResourceList,
                                                                 viewHelpContextList);
    this.getImageBox()
        .addListener(sizeListener);
  }

  @Override
  public void destroy() {
    // Listener removal comes first, so no resize runs during teardown. The controller is disposed
    // before the provider it uses, and the base destroy runs in finally.
    try {
      imageProvider.getStream()
          .removeListener(sizeListener);
      sizeListener = null;
      imageLayer.dispose();
      imageProvider.destroy();
    } finally {
      super.destroy();
    }

  }

  @Override
  public ImageSlideController getImageLayer() {
    return imageLayer;
  }

  public ImageProducer<PaintedImagePosition> getImageProducer() {
    return imageProvider.getStream();
  }

  /**
   * Observable model whose value is the requested position for the image layer. It fires
   * notifyChanged on every zoom or size change and builds a new position on each read instead of
   * storing one.
   */
  private static class RenderRequestSource extends BaseModel {

    private final ImageProducer<PaintedImagePosition> bufferRef;
    private final ObservableValue<MediaSource> sizeSource;
    private final ObservableValue<Double> zoomSource;
    /**
     * Field initializers run before the constructor body, so both listeners exist when the
     * constructor subscribes them.
     */
    private ValueListener<Double> zoomListener = new ValueListener<Double>()
    {

      @Override
      public void valueChanged(ObservableValue<Double> source, Double oldValue) {
        notifyChanged();
      }
    };
    private ValueListener<MediaSource> sizeListener = new ValueListener<MediaSource>() {

      @Override
      public void valueChanged(ObservableValue<MediaSource> source, MediaSource oldValue) {
        notifyChanged();
      }
    };

    private RenderRequestSource(ImageProducer<PaintedImagePosition> bufferRef,
                                ObservableValue<MediaSource> sizeSource,
                                ObservableValue<Double> zoomSource)
    {
      super();
      this.bufferRef = bufferRef;
      this.zoomSource = zoomSource;
      this.sizeSource = sizeSource;
      zoomSource.addListener(zoomListener);
      sizeSource.addListener(sizeListener);
    }

    @Override
    public void destroy() {
      try {
        zoomSource.removeListener(zoomListener);
        zoomListener = null;
        sizeSource.removeListener(sizeListener);
        sizeListener = null;
      } finally {
        super.destroy();
      }
    }

    /**
     * Chooses among three requests. With a sizing mode other than NONE, the current layer is
     * fitted into the zoomed default size and the extent is the rotated fitted size. With NONE and
     * a zoom other than 1, the layout size is scaled by the zoom. With NONE and zoom exactly 1,
     * the existing layout is kept as is.
     */
    public RequestedImagePosition computeRender() {
      PaintedImagePosition bp = bufferRef.getValue();
      // A null zoom value would throw NullPointerException when unboxed here.
      double desiredZoom = zoomSource.getValue()
          .doubleValue();
      MediaSource desiredSizing = sizeSource.getValue();
      ImageSize desiredSize = DEFAULT_SIZE.scale(desiredZoom);
      RequestedImagePositionImpl adjustedRender;
      if (desiredSizing != MediaSource.NONE) {
        ImageSize currentSize = bp.getLayerSize();
        // Fits the loaded layer into the zoomed default size according to the sizing mode. The
        // zoom is then derived as the ratio between the fitted and current sizes.
        ImageSize scalingSize = MediaMath.scaleToFit(currentSize, desiredSize, desiredSizing);
        double fittingZoom = SlideLevelUtils.scaleRatio(scalingSize, currentSize);
        ImageSize fittedSize = currentSize.scale(fittingZoom);
        // Effective zoom taken from the widths. For example, a fitted width of 300 against a
        // current width of 600 gives 0.5.
        double imageZoom = (double) fittedSize.getWidth() / currentSize.getWidth();
        ImageLayer slideImage =
            new SlideImage(fittedSize, imageZoom).getTopLayer();
        adjustedRender =
            new RequestedImagePositionImpl(slideImage, RelativeLocation.CENTER,
                                           desiredSizing,
                                           MediaMath.rotatedSize(fittedSize, desiredSizing));
      } else {
        // Exact comparison: only a zoom of precisely 1 keeps the existing layout untouched.
        if (desiredZoom != 1) {
          ImageSize clippedSize = bp.getLayout()
              .getSize()
              .scale(desiredZoom);
          ImageLayer clipedSlideImage =
              new SlideImage(clippedSize, desiredZoom).getTopLayer();
          adjustedRender =
              new RequestedImagePositionImpl(clipedSlideImage, RelativeLocation.CENTER,
                                             desiredSizing, desiredSize);
        } else {
          adjustedRender =
              new RequestedImagePositionImpl(bp.getLayout(),
                                                                    RelativeLocation.CENTER,
                                                                    MediaSource.NONE,
                                                                    desiredSize);
        }
      }
      return adjustedRender;
    }

    @Override
    public Object getValue() {
      // Recomputed on every call, so a listener reacting to notifyChanged always reads a position
      // built from the latest zoom, sizing and image.
      return computeRender();
    }
  }
}
