/*
 * Composite that accepts only RGB source and destination colour models with equal component
 * counts, and rejects any other with IllegalArgumentException. After that check it lets the
 * subclass supply the pixel context. Rendering hints are ignored.
 */
package viewer.display;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;

abstract class RgbComposite implements Composite {

	@Override
	public CompositeContext createContext(ColorModel src, ColorModel dst,
			RenderingHints hints) {
		if (src.getNumColorComponents() != dst.getNumColorComponents()) {
			throw new IllegalArgumentException(
					"Source and destination colour models must have the same number of components");
		}
		if (src.getColorSpace().getType() != ColorSpace.TYPE_RGB
				|| dst.getColorSpace().getType() != ColorSpace.TYPE_RGB) {
			throw new IllegalArgumentException(
					"Source and destination must have RGB colour space");
		}
		return newContext();
	}

	protected abstract CompositeContext newContext();
}
