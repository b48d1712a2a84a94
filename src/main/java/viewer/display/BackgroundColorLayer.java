/*
 * Layer type that adds a background colour to layer geometry and full-image access.
 */
package viewer.display;

import java.awt.Color;

import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.LayerGeometry;

public interface BackgroundColorLayer extends LayerGeometry, FullVirtualImage {
	Color backgroundColor();
}
