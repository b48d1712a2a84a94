/*
 * Holds a client's requested view: a layer, a relative center, a rotation and a viewport size. The
 * origin and the requested rectangle are computed on first use and kept in transient caches.
 * Unlike the painted position it carries no transform or decode state, and equality and hashing
 * cover exactly its four fields.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;

public class RequestedImagePositionImpl implements RequestedImagePosition {
  private final ImageLayer layer;
  private final RelativeLocation center;
  private final MediaSource rotation;
  private final ImageSize viewportSize;

  // Lazily computed from the fields above
  private transient MediaOrigin cachedBounds;
  private transient MediaScale cachedRect;

  /**
   * Copies all four values, extent included, from any LayerPosition, such as a painted one.
   */
  public RequestedImagePositionImpl(LayerPosition position) {
    this(position.getLayout(), position.getAnchor(), position.getMode(), position.getExtent());
  }

  public RequestedImagePositionImpl(ImageLayer layer, RelativeLocation center, ImageSize viewportSize) {
    // Leaving out the rotation means MediaSource.NONE.
    this(layer, center, MediaSource.NONE, viewportSize);
  }

  public RequestedImagePositionImpl(ImageLayer layer, RelativeLocation center, MediaSource rotation,
                                    ImageSize viewportSize) {
    this.layer = layer;
    this.center = center;
    this.rotation = rotation;
    this.viewportSize = viewportSize;
  }

  @Override
  public ImageLayer getLayout() {
    return layer;
  }

  @Override
  public RelativeLocation getAnchor() {
    return center;
  }

  @Override
  public MediaSource getMode() {
    return rotation;
  }

  @Override
  public ImageSize getExtent() {
    return viewportSize;
  }

  @Override
  public MediaOrigin getOrigin() {
    if (cachedBounds == null) {
      // Combines the relative center with the layer size, and is computed only once.
      cachedBounds = new MediaOrigin(center, layer.getSize());
    }
    return cachedBounds;
  }

  @Override
  public MediaScale getRequestedRect() {
    if (cachedRect == null) {
      // The extent is rotated before placement, so the rectangle reflects the rotated view on the
      // unrotated layer. The result is then clipped to the layer size.
      ImageSize rotated = MediaMath.rotatedSize(getExtent(), rotation);
      ImageSize unrotated = layer.getSize();
      cachedRect = new MediaScale(getAnchor(), rotated, unrotated).clipTo(unrotated);
    }
    return cachedRect;
  }

  /**
   * The cached fields are left out because they are derived from the compared ones.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RequestedImagePositionImpl)) {
      return false;
    }

    RequestedImagePositionImpl that = (RequestedImagePositionImpl)o;

    if (center != null ? !center.equals(that.center) : that.center != null) {
      return false;
    }
    if (layer != null ? !layer.equals(that.layer) : that.layer != null) {
      return false;
    }
    if (rotation != null ? !rotation.equals(that.rotation) : that.rotation != null) {
      return false;
    }
    if (viewportSize != null ? !viewportSize.equals(that.viewportSize) : that.viewportSize != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = layer != null ? layer.hashCode() : 0;
    result = 31 * result + (center != null ? center.hashCode() : 0);
    result = 31 * result + (rotation != null ? rotation.hashCode() : 0);
    // Hashes the same four fields that equals compares, with a null counting as 0.
    result = 31 * result + (viewportSize != null ? viewportSize.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the rotation in degrees, converted from its radians value.
    return "RequestedImagePositionImpl {" +
           "layer: " + layer.getZoom().getName() + " / " + layer.getResolution().getLabel() +
           ", center: " + center +
           ", rotation: " + Math.toDegrees(rotation.radians) + " deg" +
           ", viewportSize: " + viewportSize +
           '}';
  }
}
