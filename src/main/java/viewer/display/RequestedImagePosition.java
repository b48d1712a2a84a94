package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;

/**
 * An image's position as requested by the client.
 *
 */
public interface RequestedImagePosition extends LayerPosition {

    /**
     * Determine the rectangle of the requested position on the layer, clipped to the layer size.
     *
     * @return a MediaScale that defines the position and dimensions of the requested image
     * @see #getOrigin()
     * @see #getAnchor()
     */
    MediaScale getRequestedRect();
    
    // Empty RequestedImagePosition singleton to use instead of null
    final public static RequestedImagePosition NO_POSITION = new RequestedImagePosition() {
      // Default level, zero origin, no rotation, and an empty extent and rect, so callers can read
      // it like any other position.
      @Override
      public ImageLayer getLayout() {
        return VirtualSlideFactory.DEFAULT_LEVEL;
      }

      @Override
      public RelativeLocation getAnchor() {
        return RelativeLocation.ORIGIN;
      }

      @Override
      public MediaSource getMode() {
        return MediaSource.NONE;
      }

      @Override
      public ImageSize getExtent() {
        return ImageSize.EMPTY;
      }

      @Override
      public MediaOrigin getOrigin() {
        return MediaOrigin.ORIGIN;
      }

      @Override
      public MediaScale getRequestedRect() {
        return MediaScale.EMPTY;
      }
      
      @Override
      public String toString() {
        // A distinct label, so log output shows the placeholder rather than an ordinary position.
        return "NO_REQUESTED_IMAGE_POSITION";
      }
    };
}
