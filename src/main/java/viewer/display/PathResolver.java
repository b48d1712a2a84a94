package viewer.display;

import com.quatetix.mscope.imaging.util.ImageSelection;

/**
 * Resolves image file path for export purposes,
 * FileChooser should prompt for the path.
 */
public interface PathResolver {
	/**
	 * ResolvingPathChooser returns the chosen absolute path, or null when the user cancels.
	 */
	String resolve(String description, LayerPosition position, ImageSelection roi, ImageFileConverter converter);

	/**
	 * @return the path given, or when null the directory the local viewer scans: the system property
	 * {@code mscope.scanDir}, else the user's home directory
	 */
	static String resolve(String path) {
		return path != null ? path : System.getProperty("mscope.scanDir", System.getProperty("user.home"));
	}
}
