package viewer.display;

import com.quatetix.mscope.common.media.annotation.AnnotationConstants;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.view.AnnotationFormView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Takes the fill colour off the active annotation of the form (back to no colour).
 */
public class FillResetListener implements ActionListener {

	private final Holder<Boolean> enabled;

	public FillResetListener(Holder<Boolean> enabled) {
		this.enabled = enabled;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		AnnotationFormView form = (AnnotationFormView) SwingUtilities.getAncestorOfClass(AnnotationFormView.class, (Component) e.getSource());
		if (form != null && enabled.get()) {
			AnnotationModel model = form.getAnnotationModel();
			if (model != null && model.getAnnotation().getFillColor() != AnnotationConstants.NO_COLOR) {
				model.setFillColor(AnnotationConstants.NO_COLOR);
			}
		}
	}
}
