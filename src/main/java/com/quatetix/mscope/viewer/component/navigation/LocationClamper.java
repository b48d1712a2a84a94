/*
 * Reads the center, the virtual layer's image size, the viewport size and the rotation from a
 * parameter editor, and writes back a corrected center. The center is relative, meaning fractions
 * of image width and height. It is mapped into rotated display pixels through the rotation
 * transform, clamped so that half a viewport fits on each side, and then mapped back to a relative
 * location. When the rotated image fits inside the viewport on both axes, the center is reset to
 * the default instead.
 */
package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.MediaMath;
import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;

import com.quatetix.mscope.common.NumberUtil;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

// Keeps the center so that the viewport stays inside the rotated image.
class LocationClamper implements ParameterTransaction<NavigationParameter> {
	@Override
	public void apply(ParameterEditor<NavigationParameter> editor) {
		RelativeLocation oldValue = editor.get(NavigationParameter.CENTER_PARAMETER);
		RelativeLocation newValue = computeClampedLocation(
				oldValue,
				editor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getSize(),
				editor.get(NavigationParameter.VIEWPORT_PARAMETER),
				editor.get(NavigationParameter.ROTATION_PARAMETER));
		// The center is written only when clamping changed it, so a center that is already in
		// range leaves the editor untouched.
		if (!newValue.equals(oldValue)) {
			editor.set(NavigationParameter.CENTER_PARAMETER, newValue);
		}
	}

	private RelativeLocation computeClampedLocation(RelativeLocation newCenter, ImageSize size, 
			ImageSize viewport, MediaSource rotation) {
		ImageSize displaySize = MediaMath.rotatedSize(size, rotation);
		if ((displaySize.getWidth() <= viewport.getWidth()) &&
				(displaySize.getHeight() <= viewport.getHeight())) {
			return NavigationParameter.DEFAULT_CENTER;
		} else {
			AffineTransform transform = NavigationTransforms.buildRotationTransform(size, displaySize, rotation);  
			Point2D transformed = transform.transform(new Point2D.Double(newCenter.getX() * size.getWidth(), newCenter.getY() * size.getHeight()), null);
			// Example: a viewport 800 wide and a display 2000 wide give minX 400, so centerX may
			// range over 400..1600. If the display is narrower than the viewport on one axis, for
			// example 600 against 800, minX becomes 300 and the range collapses to 300..300, which
			// pins that axis to the middle.
			int minX = Math.min(viewport.getWidth(), displaySize.getWidth()) / 2;
			int minY = Math.min(viewport.getHeight(), displaySize.getHeight()) / 2;
			int centerX = (int) Math.round(transformed.getX());
			int centerY = (int) Math.round(transformed.getY());
			if ((centerX < minX) ||
					(centerX > displaySize.getWidth() - minX) ||
					(centerY < minY) ||
					(centerY > displaySize.getHeight() - minY)) {
				int newX = NumberUtil.clamp(centerX, minX, displaySize.getWidth() - minX);
				int newY = NumberUtil.clamp(centerY, minY, displaySize.getHeight() - minY);
				try {
					Point2D transformedBack = transform.createInverse().transform(
							new Point2D.Double(newX, newY), null);
					return new RelativeLocation(transformedBack.getX() / size.getWidth(),
							transformedBack.getY() / size.getHeight());
				} catch (NoninvertibleTransformException e) {
					throw new RuntimeException(e);
				}
			}
			return newCenter;
		}
	}
}
