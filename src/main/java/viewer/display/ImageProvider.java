/*
 * Loads an image from the URL held by an observable and publishes it through an image holder that
 * starts out showing a still image. The constructor subscribes to URL changes and then loads once.
 * Each load submits the URL to the batch request sender along with a product holder. Its one-shot
 * listener requests the image, stores it, and pushes it into the holder with a centered position.
 * A null URL resets the holder instead. This provider never emits slide-set output, and its
 * activate and deactivate do nothing.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.ImageProductionEvent;
import com.quatetix.mscope.emapiclient.provider.ImageSource;

import java.awt.image.BufferedImage;
import java.net.URL;

class ImageProvider extends EventSourceBase<ImageSource, ImageProductionEvent> implements
    ImageSource
{

  private final ObservableValue<URL> urlSource;
  private final ImageHolderBase<PaintedImagePosition> imageHolder;
  private final UrlImageBatch requestSender;
  /**
   * Last image delivered by a finished request. Until one arrives it is null, and
   * showRenderedImage resets the holder instead of drawing.
   */
  private BufferedImage renderedImage = null;

  ImageProvider(BufferedImage stillImage,
                ObservableValue<URL> imageSource,
                FailureHandler failureHandler,
                DataProvider dataProvider)
  {
    urlSource = imageSource;
    imageHolder =
        new ImageHolderBase<PaintedImagePosition>(stillImage,
                                         StaticImageSource.createInitialState(stillImage));
    requestSender =
        new UrlImageBatch(failureHandler, dataProvider.getRequestExecutor(),
            dataProvider.getResultExecutor());
    // Subscribes before the first load, so every later URL change triggers loadImage again. The
    // explicit call then covers the value already present.
    imageSource.addListener(urlListener);
    loadImage();
  }

  @Override
  public ImageProducer<PaintedImagePosition> getStream() {
    return imageHolder;
  }

  @Override
  public ObservableValue<SlideSetSnapshot> getOutput() {
    return SlideSetObservables.EMPTY;
  }

  @Override
  public void activate() {}

  @Override
  public void deactivate() {}

  @Override
  public void destroy() {
    // Listener removal and holder teardown sit in try, so the base class's destroy in finally
    // still runs if either throws.
    try {
      urlSource.removeListener(urlListener);
      urlListener = null;
      imageHolder.destroy();
    } finally {
      super.destroy();
    }
  }

  private void loadImage() {
    URL url = urlSource.getValue();
    // No URL means the holder goes back to its reset state rather than keeping the previously
    // loaded image.
    if (url == null) {
      imageHolder.reset();
      return;
    }
    final ProductHolder holder = new ProductHolder<>(null);
    // the listener detaches itself after the first product
    holder.addListener(new ProductListener() {

      @Override
      public void onProduct(ProductEvent event) {

        // The image is requested only after the holder reports a product. The callback stores the
        // result in the field and redraws from it.
        holder.requestImage(new ProductEvent.ImageListener() {

          @Override
          public void imageReady(BufferedImage value) {
            renderedImage = value;
            showRenderedImage();
          }
        });
        holder.removeListener(this);
      }
    });
    ((ImageRequestQueue) requestSender).submit(url, holder);

  }

  private void showRenderedImage() {
    // Reads the field once into a local, so the null check and the drawing use the same image. For
    // example, a 640x480 result yields a 640x480 top layer placed at CENTER with MediaSource.NONE.
    BufferedImage currentImage = renderedImage;
    if (currentImage != null) {
      ImageSize imageSize = new ImageSize(currentImage.getWidth(), currentImage.getHeight());
      ImageLayer topLayer = new SlideImage(imageSize).getTopLayer();
      PaintedImagePositionImpl position =
          new PaintedImagePositionImpl(topLayer, RelativeLocation.CENTER, MediaSource.NONE,
                                       imageSize, true);
      imageHolder.setImage(currentImage, position);
    } else {
      imageHolder.reset();
    }

  }

  /**
   * Field initializers run before the constructor body, even though this one appears later in the
   * text, so the listener already exists when the constructor registers it.
   */
  private ValueListener<URL> urlListener =
      new ValueListener<URL>()
      {

        @Override
        public void valueChanged(ObservableValue<URL> source, URL oldValue) {
          loadImage();
        }
      };
}
