/*
 * Marker interface for layer information that adds no members of its own.
 */
package viewer.display;

import com.quatetix.mscope.imaging.slides.physical.LayerInfo;

public interface TileLayer extends LayerInfo {
}
