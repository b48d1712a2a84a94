/*
 * Exposes the export dialogs through static methods that delegate to one shared DialogFactoryImpl,
 * so every caller's path choosers share the same remembered last directory.
 */
package viewer.display;

import javax.swing.JComponent;

/**
 * Static access to the default export dialogs.
 */
public class DialogFactories {
    private static DialogFactory factory = new DialogFactoryImpl();

	public static PathResolver namedPathChooser(JComponent parent) {
        return factory.namedPathChooser(parent);
    }

	public static PathChooser filePathChooser(JComponent parent) {
        return factory.filePathChooser(parent);
    }

	public static ResolutionPicker resolutionPicker(ItemResolver resolver, JComponent parent) {
        return factory.resolutionPicker(resolver, parent);
    }
}
