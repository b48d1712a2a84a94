package viewer.display;

import com.quatetix.mscope.imaging.util.ImageSelection;

/**
 * Resolves image file path for export purposes,
 * FileChooser should prompt for the path.
 */
public interface PathResolver {
	String resolve(String description, LayerPosition position, ImageSelection roi, ImageFileConverter converter);
}
