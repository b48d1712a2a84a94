/*
 * Holds where an image was actually painted: a layer, a relative center, a rotation, the viewport
 * size, whether decoding finished, and the transform between image and screen. The origin, the
 * rotated layer size and the painted rect are computed on first request and kept in transient
 * fields. getPaintedRect feeds both getPaintedView and overlaps. In the rotated case it is built
 * from getExtent, getLayerSize and PositionUtils. Equality and hashing use five of the fields but
 * not the transform.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;

public class PaintedImagePositionImpl implements PaintedImagePosition {
  private final ImageLayer layer;
  private final RelativeLocation center;
  private final MediaSource rotation;
  private final ImageSize viewportSize;
  private final boolean completelyDecoded;
  private final ViewTransform transform;

  // Lazily computed from the fields above
  private transient MediaOrigin cachedBounds;
  private transient ImageSize cachedLayerSize;
  private transient MediaScale cachedPaintedRect;

  /**
   * Takes the layer, center and rotation from the given position, but takes the viewport size from
   * layoutSize rather than from position.getExtent().
   */
  public PaintedImagePositionImpl(LayerPosition position, ImageSize layoutSize, boolean completelyDecoded,
                                  ViewTransform transform) {
    this(position.getLayout(), position.getAnchor(), position.getMode(), layoutSize, completelyDecoded, transform);
  }

  public PaintedImagePositionImpl(ImageLayer layer, RelativeLocation center, MediaSource rotation,
                                  ImageSize viewportSize, boolean completelyDecoded) {
    // Positions built without a transform use ViewTransform.IDENTITY.
    this(layer, center, rotation, viewportSize, completelyDecoded, ViewTransform.IDENTITY);
  }

  public PaintedImagePositionImpl(ImageLayer layer, RelativeLocation center, MediaSource rotation,
                                  ImageSize viewportSize, boolean completelyDecoded,
                                  ViewTransform transform) {
    this.layer = layer;
    this.center = center;
    this.rotation = rotation;
    this.viewportSize = viewportSize;
    this.completelyDecoded = completelyDecoded;
    this.transform = transform;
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
  public MediaOrigin getOrigin() {
    if (cachedBounds == null) {
      // The origin combines the relative center with the unrotated layer size.
      cachedBounds = new MediaOrigin(center, layer.getSize());
    }
    return cachedBounds;
  }

  @Override
  public MediaSource getMode() {
    return rotation;
  }

  @Override
  public MediaScale getPaintedRect() {
    if (cachedPaintedRect == null) {
      if (rotation == MediaSource.NONE) {
        cachedPaintedRect = new MediaScale(center, viewportSize, layer.getSize()); // centred on the origin
      } else {
        // With a rotation, originOf(this) goes through the transform instead of getPaintedRect, so
        // this lazy computation does not call back into itself. The center is then unrotated and
        // the viewport is clipped to the rotated layer size.
        cachedPaintedRect = PositionUtils.computeViewportAt(layer.getSize(), PositionUtils.originOf(this),
          getExtent(), getLayerSize(), rotation);
      }
    }
    return cachedPaintedRect;
  }

  @Override
  public Bounds getPaintedView() {
    // Expresses the painted rect relative to the rotated layer size returned by getLayerSize.
    return new Bounds(getPaintedRect(), getLayerSize());
  }

  @Override
  public ImageSize getLayerSize() {
    if (cachedLayerSize == null) {
      // The layer size as it appears after rotation, which getPaintedRect and getPaintedView
      // measure against.
      cachedLayerSize = MediaMath.rotatedSize(layer.getSize(), rotation);
    }
    return cachedLayerSize;
  }

  @Override
  public ImageSize getExtent() {
    return viewportSize;
  }

  @Override
  public boolean isCompletelyDecoded() {
    return completelyDecoded;
  }

  @Override
  public boolean isPainted() {
    // Always true here, unlike PaintedImagePosition.EMPTY, which reports false.
    return true;
  }

  @Override
  public boolean overlaps(MediaScale screenRect) {
    MediaScale thisScreenPosition = getPaintedRect();
    // The incoming rect is first brought into painted coordinates. When there is no rotation,
    // toScreenRect returns it unchanged.
    MediaScale rect = PositionUtils.toScreenRect(screenRect, this);
    return thisScreenPosition.intersects(rect);
  }
  
  @Override
  public ViewTransform getTransform() {
    return transform;
  }
  
  /**
   * Two positions that differ only in their transform compare equal, and the cached fields play no
   * part in the comparison.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PaintedImagePositionImpl)) {
      return false;
    }

    PaintedImagePositionImpl that = (PaintedImagePositionImpl)o;

    if (completelyDecoded != that.completelyDecoded) {
      return false;
    }
    if (viewportSize != null ? !viewportSize.equals(that.viewportSize) : that.viewportSize != null) {
      return false;
    }
    if (center != null ? !center.equals(that.center) : that.center != null) {
      return false;
    }
    if (layer != null ? !layer.equals(that.layer) : that.layer != null) {
      return false;
    }
    if (rotation != null ? !rotation.equals(that.rotation) : that.rotation != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = layer != null ? layer.hashCode() : 0;
    result = 31 * result + (center != null ? center.hashCode() : 0);
    result = 31 * result + (rotation != null ? rotation.hashCode() : 0);
    result = 31 * result + (viewportSize != null ? viewportSize.hashCode() : 0);
    // completelyDecoded adds 1 or 0 as the last term, in line with its role in equals.
    result = 31 * result + (completelyDecoded ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PaintedImagePositionImpl {" +
           "layer: " + layer.getZoom().getName() + " / " + layer.getResolution().getLabel() +
           ", center: " + center +
           ", rotation: " + rotation +
           ", viewportSize: " + viewportSize +
           ", completelyDecoded: " + completelyDecoded +
           '}';
  }
}
