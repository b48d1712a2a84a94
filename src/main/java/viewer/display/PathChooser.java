package viewer.display;

/**
 * Chooses an image file path for export purposes,
 * FileChooser should prompt for the path.
 */
public interface PathChooser {

	/**
	 * Returned by FilePathChooser when the dialog is cancelled; its value is null.
	 */
	String NONE = null;

	String choose(String suggested, ImageFileConverter converter);
}
