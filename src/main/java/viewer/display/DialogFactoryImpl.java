/*
 * Builds the export dialogs, handing both kinds of path chooser one shared store so a directory
 * picked in either becomes the start directory of the next.
 */
package viewer.display;

import java.io.File;

import javax.swing.JComponent;

class DialogFactoryImpl implements DialogFactory {
	private final ValueStore<File> lastDirectory = new SimpleValueStore<File>(null);

	@Override
	public PathResolver namedPathChooser(JComponent parent) {
		return new ResolvingPathChooser(lastDirectory, parent);
	}

	@Override
	public PathChooser filePathChooser(JComponent parent) {
		return new FilePathChooser(lastDirectory, parent);
	}

	@Override
	public ResolutionPicker resolutionPicker(ItemResolver resolver, JComponent parent) {
		return new ResolutionPickerDialog(resolver, parent);
	}
}
