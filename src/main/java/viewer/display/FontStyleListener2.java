/*
 * Toggles the italic flag of the annotation being edited each time the form's style control fires,
 * keeping the bold flag, and only while the enabled source yields true.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.view.AnnotationFormView;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class FontStyleListener2  implements ActionListener {

    private final ValueSource2<Boolean> enabled;

    public FontStyleListener2(ValueSource2<Boolean> enabled) {
        this.enabled = enabled;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        AnnotationFormView form = (AnnotationFormView) SwingUtilities.getAncestorOfClass(AnnotationFormView.class
                , (Component)actionEvent.getSource());

        if (enabled.get()) {
            AnnotationModel model = form.getAnnotationModel();
            // The current style comes from the underlying annotation, not from the form.
            int fontStyle = model.getAnnotation().getFontStyle();
            // toggle italic, keeping the bold flag as it is
            switch (fontStyle) {
                case Font.PLAIN:
                case Font.BOLD:
                    // Font.ITALIC is 2, so PLAIN (0) becomes ITALIC (2) and BOLD (1) becomes
                    // BOLD+ITALIC (3).
                    model.setFontStyle(fontStyle + 2);
                    break;
                case Font.ITALIC:
                case Font.BOLD+Font.ITALIC:
                    // The reverse step: BOLD+ITALIC (3) becomes BOLD (1) and ITALIC (2) becomes
                    // PLAIN (0); any other style value leaves the model unchanged.
                    model.setFontStyle(fontStyle - 2);
                    break;
            }
        }
    }
}
