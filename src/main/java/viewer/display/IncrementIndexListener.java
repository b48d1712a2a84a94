/*
 * On each action, finds the AnnotationFormView enclosing the source component and, while the
 * shared Boolean holder reads true, gives -1 to its model.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.view.AnnotationFormView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Passes -1 to the highlight color setter of the active annotation's model.
 *
 */
public class IncrementIndexListener implements ActionListener {

	private final Holder<Boolean> filter;
	
	public IncrementIndexListener(Holder<Boolean> flt) {
		filter = flt;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source must be a Component, and the ancestor is looked up before the flag is
		// checked.
		AnnotationFormView afv = (AnnotationFormView) SwingUtilities.getAncestorOfClass(AnnotationFormView.class, (Component) e.getSource());
		if (filter.get()) {
			afv.getAnnotationModel().setHighlightColor(-1);
		}
	}
	
}
