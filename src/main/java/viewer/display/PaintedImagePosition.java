package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;

/**
 * The actual position of an image that has gone through the paint cycle and is being displayed to the user.
 *
 */
public interface PaintedImagePosition extends LayerPosition {

    /**
     * The painted rectangle of the image in on-screen coordinates, specific to the layout and rotation.
     *
     * @see #getPaintedView
     * @see #getTransform()
     */
    MediaScale getPaintedRect();

    /**
     * Similar to {@link #getPaintedRect()}, but expressed relative to the painted layer size.
     *
     * @see #getPaintedRect()
     * @see #getTransform()
     */
    Bounds getPaintedView();

    /**
     * The size of the image as laid out when it is painted.
     *
     * @see #getExtent()
     */
    ImageSize getLayerSize();

    /**
     * Returns true if the image is completely decoded.
     */
    boolean isCompletelyDecoded();

    /**
     * Returns whether an image has been painted at this position.
     */
    boolean isPainted();

    /**
     * Returns true if the given on-screen rect intersects with this image position.
     *
     * @param screenRect the rect of the screen, typically
     * @return true if the given on-screen rect intersects with this image position
     */
    boolean overlaps(MediaScale screenRect);

    /**
     * The transform used to map between image and on-screen coordinates.
     */
    ViewTransform getTransform();
    
    // Empty image position singleton to be used instead of null
    public final static PaintedImagePosition EMPTY = new PaintedImagePosition() {
      // Uses the default level so callers can read the layout and layer size without a null check.
      @Override
      public ImageLayer getLayout() {
        return VirtualSlideFactory.DEFAULT_LEVEL;
      }

      @Override
      public RelativeLocation getAnchor() {
        return RelativeLocation.ORIGIN;
      }

      @Override
      public MediaOrigin getOrigin() {
        return MediaOrigin.ORIGIN;
      }

      @Override
      public MediaSource getMode() {
        return MediaSource.NONE;
      }

      @Override
      public MediaScale getPaintedRect() {
        return MediaScale.EMPTY;
      }

      @Override
      public Bounds getPaintedView() {
        return Bounds.EMPTY;
      }

      @Override
      public ImageSize getLayerSize() {
        // Layer size comes from the default level, unlike the extent, which is empty.
        return getLayout().getSize();
      }

      @Override
      public ImageSize getExtent() {
        return ImageSize.EMPTY;
      }

      @Override
      public boolean isCompletelyDecoded() {
        // Reported as fully decoded so nothing waits for more data on the empty position.
        return true;
      }

      @Override
      public boolean isPainted() {
        // Never painted and never overlapping, so hit tests and repaint checks pass over it.
        return false;
      }

      @Override
      public boolean overlaps(MediaScale screenRect) {
        return false;
      }
      
      @Override
      public ViewTransform getTransform() {
        // Identity transform, matching mode NONE, so no rotation is applied.
        return ViewTransform.IDENTITY;
      }
    };
}
