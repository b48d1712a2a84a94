package viewer.display;

import java.io.File;

import javax.swing.JComponent;

import com.quatetix.mscope.imaging.util.ImageSelection;

/**
 * Picks a file path and formats it with resolution and position of currently shown image.
 */
class ResolvingPathChooser implements PathResolver {
	private final PathChooser filePicker;

	ResolvingPathChooser(ValueStore<File> lastDirectory, JComponent parent) {
        filePicker = new FilePathChooser(lastDirectory, parent);
	}

	@Override
	public String resolve(String suggested, LayerPosition position, ImageSelection roi, ImageFileConverter converter) {
        // The suggested name combines the description, position, selection and the converter's
        // extension, and the user can still change it.
        return filePicker.choose(ImageUtils.buildFileName(suggested, position, roi, converter.getExtension()), converter);
    }
}
