/*
 * Reads the active form's font style and flips its bold bit by adding or subtracting one, relying
 * on Font.PLAIN 0, BOLD 1 and ITALIC 2.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.view.AnnotationFormView;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Toggles the bold style of the active annotation's font.
 *
 */
public class FontStyleListener implements ActionListener {

	private final Holder<Boolean> filter;
	
	public FontStyleListener(Holder<Boolean> flt) {
		filter = flt;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		AnnotationFormView afv = (AnnotationFormView) SwingUtilities.getAncestorOfClass(AnnotationFormView.class, (Component) e.getSource());
		// Nothing changes unless the shared flag holds true.
		if (filter.get()) {
			AnnotationModel model = afv.getAnnotationModel();
			int fs = model.getAnnotation().getFontStyle();
			// PLAIN 0 becomes BOLD 1 and ITALIC 2 becomes BOLD|ITALIC 3, while the bold cases
			// subtract one; any other value is left unchanged.
			switch (fs) {
			case Font.PLAIN:
			case Font.ITALIC:
				model.setFontStyle(fs + 1);
				break;
			case Font.BOLD:
			case Font.BOLD | Font.ITALIC:
				model.setFontStyle(fs - 1);
				break;
			}
		}
	}
	
}
