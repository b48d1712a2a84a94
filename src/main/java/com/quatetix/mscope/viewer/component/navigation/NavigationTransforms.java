/*
 * Static helpers that read and edit the navigation parameters: the center as a location relative
 * to the unrotated virtual layer, the virtual layer (scale and zoom level), the rotation and the
 * viewport. Panning works in display space: the center is turned into pixels of the rotated layer
 * and moved there. It is then mapped back through the inverse rotation transform and stored
 * relative to the unrotated layer. Zoom helpers compute a new ImageLayer through SlideLevelUtils
 * and write it when one is returned; the At variants and the fit helpers also move the center,
 * setting it before the layer. The last rotation transform is kept in one static cache shared by
 * all callers.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ImageLayer;
import viewer.display.SlideLevelUtils;
import viewer.display.MediaMath;
import viewer.display.ParameterEditor;
import viewer.display.ParameterReader;
import viewer.display.ParameterView;
import viewer.display.SlideZoomLevel;
import viewer.display.Triple;
import viewer.display.ZoomLevel;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.SlideUtils;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public class NavigationTransforms {

    /**
     * Returned as is by several methods and used as the initial cache entry, so no caller may
     * change it.
     */
    public static final AffineTransform IDENTITY_TRANSFORM = new AffineTransform();

    // Last built rotation transform, reused while rotation and layer size stay the same
    private static Triple<MediaSource, ImageSize, AffineTransform> transformCache =
            new Triple<>(MediaSource.NONE, ImageSize.EMPTY, IDENTITY_TRANSFORM);

    /**
     * Both operands are 0.05, so a coarse step is 5 percent; ZOOM_STEP_FINE is 0.05 * 2 / 3, about
     * 0.0333, and serves as the tolerance handed to zoomViewportWithTolerance.
     */
    public static final double ZOOM_STEP = Math.max(0.05, 0.05);
    public static final double ZOOM_STEP_FINE = ZOOM_STEP * 2 / 3;

    /**
     * Ratio of the new to the old magnification, e.g. 10x to 20x gives 2.0; if either layer's
     * level has DIGITAL magnification the ratio is fixed at 1.0.
     */
    public static double zoomRatio(ImageLayer oldLayer, ImageLayer newLayer) {
        if (oldLayer.getLevel().getMagnificationType() != MagnificationType.DIGITAL
                && newLayer.getLevel().getMagnificationType() != MagnificationType.DIGITAL) {
            return newLayer.getZoom().getMagnification() / oldLayer.getZoom().getMagnification();
        } else {
            return 1.0;
        }
    }

    /**
     * Reads the four parameters and delegates with the unrotated layer size.
     */
    public static boolean canMoveInDirection(Direction direction, ParameterReader<NavigationParameter> stateReader) {
        ImageLayer virtualLayer = stateReader.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
        return canMoveFromLocation(
                direction,
                stateReader.get(NavigationParameter.CENTER_PARAMETER),
                virtualLayer.getSize(),
                stateReader.get(NavigationParameter.ROTATION_PARAMETER),
                stateReader.get(NavigationParameter.VIEWPORT_PARAMETER)
        );
    }

    /**
     * The layer size and the center are first put into rotated display space, but the viewport is
     * used as given. The check keeps half a viewport, capped at half the layer, between the center
     * and the edge, using strict comparisons.
     */
    public static boolean canMoveFromLocation(Direction direction, RelativeLocation location, ImageSize layerBaseSize, MediaSource rotation, ImageSize viewport) {
        ImageSize effectiveLayerBaseSize = rotateViewportSize(layerBaseSize, rotation);
        MediaOrigin center = rotateLocation(location, layerBaseSize, rotation, effectiveLayerBaseSize);
        ImageSize effectiveViewport = viewport;

        // Integer halves: a layer 1000 wide with a viewport of 400 gives x2 = 200, so RIGHT holds
        // while x < 800 and LEFT while x > 200; with a viewport 1200 wide, x2 = 500 and both fail
        // at x = 500.
        int x2 = Math.min(effectiveViewport.getWidth(), effectiveLayerBaseSize.getWidth()) / 2;
        int y2 = Math.min(effectiveViewport.getHeight(), effectiveLayerBaseSize.getHeight()) / 2;
        switch (direction) {
            case UP:
                return center.getY() > y2;
            case RIGHT:
                return center.getX() < effectiveLayerBaseSize.getWidth() - x2;
            case DOWN:
                return center.getY() < effectiveLayerBaseSize.getHeight() - y2;
            case LEFT:
                return center.getX() > x2;
        }
        // Reached only for a direction outside the four cases, which counts as movable.
        return true;
    }

    public static void panByViewport(Direction direction, ParameterEditor<NavigationParameter> stateEditor) {
        ImageSize viewport = stateEditor.get(NavigationParameter.VIEWPORT_PARAMETER);
        // Pans by 90 percent of the viewport, rounded: 800x600 gives 720 and 540, negative for UP
        // and LEFT; the offset is in rotated display pixels.
        int viewportXOffset = (int) Math.round(0.9 * viewport.getWidth());
        int viewportYOffset = (int) Math.round(0.9 * viewport.getHeight());
        // A direction outside the four cases keeps ImageSize.EMPTY as the offset.
        ImageSize offsetToApply = ImageSize.EMPTY;

        switch (direction) {
            case UP:
                offsetToApply = new ImageSize(0, -viewportYOffset);
                break;
            case RIGHT:
                offsetToApply = new ImageSize(viewportXOffset, 0);
                break;
            case DOWN:
                offsetToApply = new ImageSize(0, viewportYOffset);
                break;
            case LEFT:
                offsetToApply = new ImageSize(-viewportXOffset, 0);
                break;
        }
        applyOffsetLocation(offsetToApply, stateEditor);
    }

    /**
     * newLocation is read as relative to the rotated layer: it is scaled to rotated-layer pixels,
     * mapped back through the inverted rotation and stored relative to the unrotated layer. With
     * rotation NONE the transform used is the identity.
     */
    public static void shiftLocation(RelativeLocation newLocation, ParameterEditor<NavigationParameter> stateEditor) {
        ImageSize layerBaseSize = stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getSize();
        MediaSource rotation = stateEditor.get(NavigationParameter.ROTATION_PARAMETER);
        ImageSize rotatedLayerBaseSize = rotateSize(layerBaseSize, rotation);

        MediaOrigin rotatedCenter = new MediaOrigin(newLocation, rotatedLayerBaseSize);
        AffineTransform transform = invertTransform(buildRotationTransform(layerBaseSize, rotatedLayerBaseSize, rotation));
        MediaOrigin center = MediaMath.transform(rotatedCenter, transform);
        stateEditor.set(NavigationParameter.CENTER_PARAMETER, new RelativeLocation(
                center,
                layerBaseSize
        ));
    }

    /**
     * Moves the current center by an offset in display pixels, by way of translateLocation.
     */
    public static void applyOffsetLocation(ImageSize offsetToApply, ParameterEditor<NavigationParameter> stateEditor) {
        stateEditor.set(NavigationParameter.CENTER_PARAMETER,
                locationForOffset(offsetToApply, stateEditor));
    }

    public static RelativeLocation locationForOffset(ImageSize offsetToApply, ParameterView<NavigationParameter> stateReader) {
        return translateLocation(
                stateReader.get(NavigationParameter.CENTER_PARAMETER),
                offsetToApply,
                stateReader
        );
    }

    /**
     * Converts the given location to rotated-layer pixels, adds the offset there, and maps the
     * result back. With rotation NONE the inverse step is skipped because no rotation applies.
     */
    public static RelativeLocation translateLocation(RelativeLocation newLocation, ImageSize offsetToApply, ParameterView<NavigationParameter> stateReader) {
        ImageSize layerBaseSize = stateReader.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getSize();
        MediaSource rotation = stateReader.get(NavigationParameter.ROTATION_PARAMETER);
        ImageSize rotatedLayerBaseSize = rotateSize(layerBaseSize, rotation);

        MediaOrigin rotatedCenter = rotateLocation(newLocation, layerBaseSize, rotation, rotatedLayerBaseSize);

        rotatedCenter = rotatedCenter.offset(offsetToApply);
        MediaOrigin center;
        if (rotation == MediaSource.NONE) {
            center = rotatedCenter;
        } else {
            AffineTransform transform = invertTransform(buildRotationTransform(layerBaseSize, rotatedLayerBaseSize, rotation));
            center = MediaMath.transform(rotatedCenter, transform);
        }

        // The result is relative to the unrotated layer size, the same frame CENTER_PARAMETER
        // holds elsewhere in these helpers.
        return new RelativeLocation(
                center,
                layerBaseSize
        );
    }

    /**
     * Writes the location as given, without bounds checks or rotation mapping.
     */
    public static void setLocation(RelativeLocation location, ParameterEditor<NavigationParameter> stateEditor) {
        stateEditor.set(NavigationParameter.CENTER_PARAMETER, location);
    }

    public static void zoomIn(ParameterEditor<NavigationParameter> stateEditor) {
        // Unlike zoomInAt, the layer is written even when it equals the current one.
        ImageLayer newVirtualLayer = zoomedInScale(stateEditor);
        if (newVirtualLayer != null) {
            stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newVirtualLayer);
        }
    }

    public static void stepZoomIn(ParameterEditor<NavigationParameter> stateEditor) {
        ImageLayer newVirtualLayer = stepZoomInState(stateEditor);
        if (newVirtualLayer != null) {
            stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newVirtualLayer);
        }
    }

    public static void zoomOut(ParameterEditor<NavigationParameter> stateEditor) {
        ImageLayer newVirtualLayer = zoomedOutScale(stateEditor);
        if (newVirtualLayer != null) {
            stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newVirtualLayer);
        }
    }

    public static void stepZoomOut(ParameterEditor<NavigationParameter> stateEditor) {
        ImageLayer newVirtualLayer = stepZoomOutState(stateEditor);
        if (newVirtualLayer != null) {
            stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newVirtualLayer);
        }
    }


    public static void zoomInAt(MediaOrigin origin, ParameterEditor<NavigationParameter> stateEditor) {
        ImageLayer newScale = zoomedInScale(stateEditor);
        // The new center is made from the layer size read before the layer is replaced, and it is
        // set first. The step runs only if a layer came back and it differs from the current one.
        if (newScale != null && !newScale.equals(stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER))) {
            RelativeLocation newCenter = new RelativeLocation(origin,
                    stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getSize());

            stateEditor.set(NavigationParameter.CENTER_PARAMETER, newCenter);
            stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newScale);
        }
    }

    public static void stepZoomInAt(MediaOrigin origin, ParameterEditor<NavigationParameter> stateEditor) {
        ImageLayer newScale = stepZoomInState(stateEditor);
        if (newScale != null && !newScale.equals(stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER))) {
            RelativeLocation newCenter = new RelativeLocation(origin,
                    stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getSize());

            stateEditor.set(NavigationParameter.CENTER_PARAMETER, newCenter);
            stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newScale);
        }
    }

    public static void zoomOutAt(MediaOrigin origin, ParameterEditor<NavigationParameter> stateEditor) {
        // No equality check here, and zoomedOutScale falls back to the current layer rather than
        // null, so the center moves to origin even when the zoom does not change.
        ImageLayer newScale = zoomedOutScale(stateEditor);
        if (newScale != null) {
            RelativeLocation newCenter = new RelativeLocation(origin,
                    stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getSize());
            stateEditor.set(NavigationParameter.CENTER_PARAMETER, newCenter);
            stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newScale);
        }
    }

    public static void stepZoomOutAt(MediaOrigin origin, ParameterEditor<NavigationParameter> stateEditor) {
        // stepZoomOutState may return null, in which case neither center nor layer is touched.
        ImageLayer newScale = stepZoomOutState(stateEditor);
        if (newScale != null) {
            RelativeLocation newCenter = new RelativeLocation(origin,
                    stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getSize());
            stateEditor.set(NavigationParameter.CENTER_PARAMETER, newCenter);
            stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newScale);
        }
    }

    public static void setZoomFactor(double scale, ParameterEditor<NavigationParameter> stateEditor) {
        ImageLayer virtualLayer = stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
        stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, SlideLevelUtils
                .zoomViewport(scale, virtualLayer));
    }

    public static void setZoomLevel(ZoomLevel viewScale, ParameterEditor<NavigationParameter> stateEditor) {
        ImageLayer virtualLayer = stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
        stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, SlideLevelUtils
                .zoomViewport(viewScale.getScale(), virtualLayer));
    }


    public static void zoomByRatio(double relativeScale, ParameterEditor<NavigationParameter> stateEditor) {
        // relativeScale is first turned into an absolute scale against the current layer's level,
        // then applied as in setZoomAbsolute.
        double scale = SlideLevelUtils.relativeScale(relativeScale,
                stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getLevel());

        stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, scaleByZoom(
                scale,
                stateEditor
        ));
    }

    public static void setZoomAbsolute(double scale, ParameterEditor<NavigationParameter> stateEditor) {
        stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER,
                scaleByZoom(scale, stateEditor)
        );
    }

    public static void rotateBy(int rotation, ParameterEditor<NavigationParameter> stateEditor) {
        MediaSource mediaRotate = stateEditor.get(NavigationParameter.ROTATION_PARAMETER);
        // Works in whole degrees: the current rotation is rounded to degrees, the step is added
        // and the sum is taken modulo 360, e.g. 270 + 90 = 360 gives 0. Java's % keeps the sign,
        // so 0 - 90 stays -90.
        int intDegree = (int) Math.round(Math.toDegrees(mediaRotate.radians));
        intDegree = (intDegree + rotation) % 360;
        stateEditor.set(NavigationParameter.ROTATION_PARAMETER, MediaSource.fromRadians(Math.toRadians(intDegree)));
    }

    public static void fitToViewport(Bounds bounds, ParameterEditor<NavigationParameter> stateEditor) {
        // bounds is sized in layer pixels through MediaScale and rotated; the smaller of the two
        // viewport ratios is the fit factor. E.g. a viewport of 800x600 and rotated bounds of
        // 1600x600 give 0.5 and 1.0, so the new scale is 0.5 times the current scale, snapped by
        // levelNearest towards the top.
        ImageSize virtualLayerBaseSize = MediaMath.rotatedSize(
                new MediaScale(bounds, stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getSize()).getSize(),
                stateEditor.get(NavigationParameter.ROTATION_PARAMETER)
        );

        ImageSize viewport = stateEditor.get(NavigationParameter.VIEWPORT_PARAMETER);
        double fitWidthRatio = (double) viewport.getWidth() / virtualLayerBaseSize.getWidth();
        double fitHeightRatio = (double) viewport.getHeight() / virtualLayerBaseSize.getHeight();
        double newScale = Math.min(fitWidthRatio, fitHeightRatio);
        SlideZoomLevel resolvedScale = SlideLevelUtils.levelNearest(
                stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getScale() * newScale,
                SlideUtils.RoundingMode.ROUND_TOWARDS_TOP,
                stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getLevel()
        );

        ImageLayer newLayer = stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).selectZoom(resolvedScale);

        // The center is set to the bounds center directly, without the inverse rotation mapping
        // the other fit helpers apply.
        stateEditor.set(NavigationParameter.CENTER_PARAMETER, bounds.getCenter());
        stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newLayer);
    }

    public static void fillViewport(Bounds bounds, ParameterEditor<NavigationParameter> stateEditor) {
        ImageLayer virtualLayer = stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
        ImageSize viewport = stateEditor.get(NavigationParameter.VIEWPORT_PARAMETER);
        ImageSize layerBaseSize = rotateViewportSize(virtualLayer.getSize(), stateEditor.get(NavigationParameter.ROTATION_PARAMETER));

        // bounds is in relative units, so its extent is multiplied by the rotated layer size:
        // viewport width 1000, bounds width 0.25 and layer width 2000 give 1000 / 500 = 2.0. The
        // smaller ratio scales the current scale without snapping.
        double fitWidthRatio = (viewport.getWidth() / (bounds.getWidth() * layerBaseSize.getWidth()));
        double fitHeightRatio = (viewport.getHeight() / (bounds.getHeight() * layerBaseSize.getHeight()));
        double newScale = Math.min(fitWidthRatio, fitHeightRatio);

        ImageLayer newLayer = scaleByZoom(virtualLayer.getScale() * newScale, stateEditor);
        MediaOrigin centerInLayer = new MediaOrigin(bounds.getCenter(), layerBaseSize);
        // The bounds center is taken in rotated-layer pixels and mapped back through the inverse
        // rotation, relative to the old layer size, before the layer changes.
        stateEditor.set(NavigationParameter.CENTER_PARAMETER, new RelativeLocation(MediaMath.transform(centerInLayer, inverseRotationTransform(stateEditor)),
                virtualLayer.getSize()));
        stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newLayer);
    }

    public static void fitToViewportRounded(Bounds bounds, ParameterEditor<NavigationParameter> stateEditor) {
        ImageLayer virtualLayer = stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);
        ImageSize viewport = stateEditor.get(NavigationParameter.VIEWPORT_PARAMETER);
        ImageSize layerBaseSize = rotateViewportSize(virtualLayer.getSize(), stateEditor.get(NavigationParameter.ROTATION_PARAMETER));

        double fitWidthRatio = (viewport.getWidth() / (bounds.getWidth() * layerBaseSize.getWidth()));
        double fitHeightRatio = (viewport.getHeight() / (bounds.getHeight() * layerBaseSize.getHeight()));
        double newScale = Math.min(fitWidthRatio, fitHeightRatio);
        // Same computation as fillViewport, but the scale is snapped to a level through
        // levelNearest towards the top before selectZoom.
        SlideZoomLevel resolvedScale = SlideLevelUtils.levelNearest(
                virtualLayer.getScale() * newScale,
                SlideUtils.RoundingMode.ROUND_TOWARDS_TOP,
                stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getLevel()
        );

        ImageLayer newLayer = stateEditor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).selectZoom(resolvedScale);
        MediaOrigin centerInLayer = new MediaOrigin(bounds.getCenter(), layerBaseSize);
        stateEditor.set(NavigationParameter.CENTER_PARAMETER, new RelativeLocation(MediaMath.transform(centerInLayer, inverseRotationTransform(stateEditor)),
                virtualLayer.getSize()));
        stateEditor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER, newLayer);
    }

    private static ImageLayer scaleByZoom(double scale, ParameterReader<NavigationParameter> stateReader) {
        return SlideLevelUtils.zoomViewport(
                scale,
                stateReader.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER)
        );
    }

    /**
     * Wraps the checked exception; the transforms built here are a translation plus a rotation,
     * which always have an inverse.
     */
    private static AffineTransform invertTransform(AffineTransform transform) {
        try {
            return transform.createInverse();
        } catch (NoninvertibleTransformException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the identity for NONE; otherwise the cached forward transform is inverted on every
     * call, which yields a new object.
     */
    private static AffineTransform inverseRotationTransform(ParameterEditor<NavigationParameter> stateReader) {
        MediaSource rotation = stateReader.get(NavigationParameter.ROTATION_PARAMETER);
        if (rotation == MediaSource.NONE) {
            return IDENTITY_TRANSFORM;
        } else {
            try {
                ImageSize layerBaseSize = stateReader.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getSize();
                ImageSize rotatedLayerBaseSize = rotateViewportSize(layerBaseSize, rotation);
                return buildRotationTransform(layerBaseSize, rotatedLayerBaseSize, rotation).createInverse();
            } catch (NoninvertibleTransformException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The cache key is rotation and unrotated size only. Every caller passes the rotated size that
     * MediaMath.rotatedSize derives from those two, so the key decides the transform. The cached
     * object is handed out, so callers must not modify it.
     */
    static AffineTransform buildRotationTransform(ImageSize layerBaseSize, ImageSize rotatedLayerBaseSize, MediaSource rotation) {
        if (rotation == MediaSource.NONE) {
            return IDENTITY_TRANSFORM;
        } else {
            // Read once into a local so first, second and third come from the same entry even if
            // the field is replaced meanwhile.
            Triple<MediaSource, ImageSize, AffineTransform> cache = transformCache;
            if (ObjectUtils.equalsSafe(cache.first, rotation) && ObjectUtils.equalsSafe(cache.second, layerBaseSize)) {
                return cache.third;
            }
            // Rotate around the layer center, then shift into the rotated layer's bounds
            AffineTransform transform = AffineTransform.getTranslateInstance(
                    (rotatedLayerBaseSize.getWidth() - layerBaseSize.getWidth()) / 2.0,
                    (rotatedLayerBaseSize.getHeight() - layerBaseSize.getHeight()) / 2.0
            );
            // Worked case: a layer of 2000x1000 with a rotated size of 1000x2000 gives a shift of
            // (-500, 500). The rotation keeps the layer center (1000, 500) in place, and the shift
            // then moves it to (500, 1000), the center of the rotated box.
            transform.concatenate(AffineTransform.getRotateInstance(-rotation.radians, layerBaseSize.getWidth() / 2, layerBaseSize.getHeight() / 2));
            // Replaces the single cached entry, so alternating between two rotations or sizes
            // rebuilds the transform each time.
            transformCache = new Triple<>(rotation, layerBaseSize, transform);
            return transform;
        }
    }

    private static ImageLayer zoomedInScale(ParameterReader<NavigationParameter> stateReader) {
        ImageLayer virtualLayerState = stateReader.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);

        // Coarse step up by 5 percent, capped at 1000: scale 0.5 becomes 0.525.
        double newScale = virtualLayerState.getScale() * (1 + ZOOM_STEP);
        newScale = Math.min(newScale, 1000.0);
        return SlideLevelUtils.zoomViewportWithTolerance(newScale, virtualLayerState, ZOOM_STEP_FINE);
    }

    private static ImageLayer zoomedOutScale(ParameterReader<NavigationParameter> stateReader) {
        ImageLayer virtualLayerState = stateReader.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);

        // Divides by 1.05, so scale 1.05 becomes 1.0, undoing one zoomedInScale step.
        double newScale = virtualLayerState.getScale() * (1 / (1 + ZOOM_STEP));
        ImageLayer newLayer = SlideLevelUtils.zoomViewportWithTolerance(
                newScale,
                virtualLayerState,
                ZOOM_STEP_FINE
        );
        // Keep the current layer when the zoomed out one would be too small
        if (!(newLayer.getSize().getWidth() > 100 && newLayer.getSize().getHeight() > 100)) {
            // Returning the current layer instead of null means callers cannot tell a refused zoom
            // from a successful one.
            return virtualLayerState;
        }
        return newLayer;
    }

    /**
     * Walks the zoom level chain: from a level that is not fixed it takes getNext. From a fixed
     * level it takes getPrevious unless the level is last, and keeps the result only if it is
     * fixed too. null means no step, which the callers treat as leaving the state alone.
     */
    private static ImageLayer stepZoomOutState(ParameterReader<NavigationParameter> stateReader) {
        ImageLayer virtualLayerState = stateReader.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);

        ZoomLevel viewScale = virtualLayerState.getZoom();

        if (!viewScale.isFixed()) {
            return virtualLayerState.selectZoom(viewScale.getNext());
        } else {
            if (!viewScale.isLast()) {
                ImageLayer newLayer = virtualLayerState.selectZoom(viewScale.getPrevious());
                if (newLayer.getZoom().isFixed()) {
                    return newLayer;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Takes getPrevious unless the current level is last; returns null when it is.
     */
    private static ImageLayer stepZoomInState(ParameterReader<NavigationParameter> stateReader) {
        ImageLayer virtualLayerState = stateReader.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER);

        ZoomLevel viewScale = virtualLayerState.getZoom();

        if (!viewScale.isLast()) {
            return virtualLayerState.selectZoom(viewScale.getPrevious());
        } else {
            return null;
        }
    }

    private static ImageSize rotateSize(ImageSize size, MediaSource rotation) {
        return MediaMath.rotatedSize(size, rotation);
    }

    private static ImageSize rotateViewportSize(ImageSize size, MediaSource rotation) {
        return MediaMath.rotatedSize(size, rotation);
    }

    /**
     * For NONE the relative location is converted against the given size directly. Otherwise it is
     * scaled to unrotated pixels, transformed and rounded, e.g. (0.5, 0.5) on 2000x1000 is (1000,
     * 500), which the worked transform in buildRotationTransform turns into (500, 1000).
     */
    private static MediaOrigin rotateLocation(RelativeLocation location, ImageSize layerBaseSize, MediaSource rotation, ImageSize rotatedLayerBaseSize) {
        if (rotation == MediaSource.NONE) {
            return new MediaOrigin(location, rotatedLayerBaseSize);
        } else {
            Point2D rotatedPoint = buildRotationTransform(layerBaseSize, rotatedLayerBaseSize, rotation).transform(
                    new Point2D.Double(location.getX() * layerBaseSize.getWidth(), location.getY() * layerBaseSize.getHeight()),
                    null
            );
            return new MediaOrigin(((int) Math.round(rotatedPoint.getX())), ((int) Math.round(rotatedPoint.getY())));
        }
    }

}
