package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.ObjectUtils;

/**
 * A collection of utility methods for moving between the various abstractions of the position of an image.
 *
 */
public class PositionUtils {
  /**
   * Computes an appropriate {@link MediaScale} to center in the given viewport, given the layer size, the desired
   * rotation and the viewport size.
   *
   * @param layerSize    the size of the layer to be regionated
   * @param viewportSize the total size of the viewport in which the region will be shown
   * @param mode         the rotation to use
   * @return a viewport centered on a given x-y pair
   */
  public static MediaScale computeViewport(ImageSize layerSize, ImageSize viewportSize, MediaSource mode,
                                                  ViewTransform transform) {
    // The center is the layer location the transform gives for point (0,0).
    RelativeLocation center = transform.locate(0, 0, layerSize);
    return computeViewportAt(layerSize, center, viewportSize, MediaMath.rotatedSize(layerSize, mode), mode);
  }

  public static MediaScale computeViewportAt(ImageSize layerSize, RelativeLocation center, ImageSize viewportSize,
                                                    ImageSize rotatedSize, MediaSource mode) {

    // Unrotated case: the relative center scales to pixels, so (0.5, 0.25) on a 2000x1000 layer
    // gives (1000, 250). The rect is then clipped to the layer.
    if (MediaSource.NONE.equals(mode)) {
      MediaScale viewport =
          MediaScale.of((int)Math.round(center.getX() * layerSize.getWidth()),
              (int)Math.round(center.getY() * layerSize.getHeight()),
              viewportSize.getWidth(),
              viewportSize.getHeight());
      return viewport.clipTo(layerSize);
    }

    // This is what we're doing to compute and center the viewport requested at the given origin:
    // 1. Reverse the rotation applied to preserve relative location
    AffineMapping unrotation =
        AffineMapping.create((rotatedSize.getWidth() - layerSize.getWidth()) / 2.0,
            (rotatedSize.getHeight() - layerSize.getHeight()) / 2.0,
            -mode.radians, layerSize.getWidth() / 2, layerSize.getHeight() / 2);
    // The center is scaled to layer pixels before the inverse rotation. The rotation pivots on the
    // layer's middle and shifts by half the size difference, so a 1000x500 layer with a rotated
    // size of 500x1000 shifts by (-250, 250).
    MediaOrigin location = unrotation.apply(center.getX() * layerSize.getWidth(), center.getY() * layerSize.getHeight());

    // 2. paint a viewing rect for it
    MediaScale viewport = new MediaScale(location, viewportSize);

    // 3. clip the viewport to the bounds of the collection
    return viewport.clipTo(rotatedSize);
  }

  /**
   * Unrotated rects come back as the same instance. Rotated rects have their origin transformed
   * and offset by the painted rect origin, and their size rotated.
   */
  public static MediaScale toScreenRect(MediaScale rect, PaintedImagePosition position) {
    if (MediaSource.NONE.equals(position.getMode())) {
      return rect;
    }
    MediaOrigin rotated = position.getTransform().transform(rect.getOrigin());
    return MediaScale.of(
        new MediaOrigin(rotated.getX() + position.getPaintedRect().getX(),
            rotated.getY() + position.getPaintedRect().getY()),
        MediaMath.rotatedSize(rect.getSize(), position.getMode()));
  }

  public static RelativeLocation toScreenLocation(RelativeLocation loc, PaintedImagePosition position) {
    if (MediaSource.NONE.equals(position.getMode())) {
      return loc;
    }
    // The pixel offset from the painted rect origin is transformed, then made relative to the
    // unrotated layout size.
    return new RelativeLocation(position.getTransform().transformPoint(
        loc.getX() * position.getLayerSize().getWidth() - position.getPaintedRect().getX(),
        loc.getY() * position.getLayerSize().getHeight() - position.getPaintedRect().getY()),
        position.getLayout().getSize());
  }

  public static Bounds toScreenView(Bounds view, PaintedImagePosition position) {
    if (MediaSource.NONE.equals(position.getMode())) {
      return view;
    }
    ImageLayer model = position.getLayout();
    // The view is converted to pixels on the rotated layer, and its size is rotated to screen
    // orientation before normalizing.
    ImageSize viewport = new MediaScale(view, position.getLayerSize()).getSize();
    ImageSize layout = MediaMath.rotatedSize(viewport, position.getMode());
    RelativeLocation screenAnchor = toScreenLocation(view.getLocation(), position);
    return new Bounds(screenAnchor, layout, model.getSize()).normalized();
  }

  public static Bounds toScreenViewShifted(Bounds view, PaintedImagePosition position) {
    // There is no mode NONE shortcut here. toScreenLocation still passes the anchor through
    // unchanged, but the result is always rebuilt and normalized.
    ImageSize model = position.getLayout().getSize();
    ImageSize viewport = new ImageSize(view, position.getLayerSize());
    ImageSize layout = MediaMath.rotatedSize(viewport, position.getMode());
    RelativeLocation screenAnchor = toScreenLocation(view.getLocation(), position);
    MediaScale rect = MediaScale.of(new MediaOrigin(screenAnchor, model), layout);
    return new Bounds(rect, model).normalized();
  }

  public static boolean isSamePosition(PaintedImagePosition painted, RequestedImagePosition requested) {
    // Layout is compared by reference, so equal but distinct layer objects count as different. The
    // anchor is covered through the origin, which is derived from anchor and layer size.
    boolean layout = painted.getLayout() == requested.getLayout();
    boolean origin = ObjectUtils.equalsSafe(painted.getOrigin(), requested.getOrigin());
    boolean mode = ObjectUtils.equalsSafe(painted.getMode(), requested.getMode());
    boolean dimensions = ObjectUtils.equalsSafe(painted.getExtent(), requested.getExtent());
    return layout && origin && mode && dimensions;
  }

  /**
   * The corner helpers map the extent corners (0,0), (w,0), (w,h) and (0,h) to layer-relative
   * locations.
   */
  public static RelativeLocation originOf(PaintedImagePosition position) {
    return locationAt(0, 0, position);
  }

  public static RelativeLocation topRightOf(PaintedImagePosition position) {
    return locationAt(position.getExtent().getWidth(), 0, position);
  }

  public static RelativeLocation bottomRightOf(PaintedImagePosition position) {
    return locationAt(position.getExtent().getWidth(), position.getExtent().getHeight(), position);
  }

  public static RelativeLocation bottomLeftOf(PaintedImagePosition position) {
    return locationAt(0, position.getExtent().getHeight(), position);
  }

  private static RelativeLocation locationAt(int x, int y, PaintedImagePosition position) {
    if (MediaSource.NONE.equals(position.getMode())) {
      // simple case
      MediaScale paintedRect = position.getPaintedRect();
      // A painted rect at (300,200) with x=640 gives pixel x 940, then made relative to the layer
      // size.
      return new RelativeLocation(x + paintedRect.getX(), y + paintedRect.getY(), position.getLayout().getSize());
    }
    return position.getTransform().locate(x, y, position.getLayout().getSize());
  }

}
