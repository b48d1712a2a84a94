/*
 * Creates the path choosers and resolution picker used by export procedures.
 */
package viewer.display;

import javax.swing.JComponent;

public interface DialogFactory {
	PathResolver namedPathChooser(JComponent parent);
	PathChooser filePathChooser(JComponent parent);
	ResolutionPicker resolutionPicker(ItemResolver resolver, JComponent parent);
}
