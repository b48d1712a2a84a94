/*
 * Opens the standard Swing color dialog when the line color swatch of an annotation form is
 * clicked, starting from the annotation's current line color. A confirmed choice is stored on the
 * model and painted onto the swatch. Clicks are ignored while the enabled source yields false, the
 * swatch is disabled, or the form has no model.
 */
package viewer.display;

import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.view.AnnotationFormView;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A listener to be attached to the line color swatch in the annotation editing form. This keeps the model
 * {@code AnnotationModel} property synced with the value of the form.
 */
public class LineColorListener extends MouseAdapter {

    private final ValueSource2<Boolean> enabled;

    public LineColorListener(ValueSource2<Boolean> enabled) {
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        JComponent source = (JComponent) mouseEvent.getSource();
        AnnotationFormView form = (AnnotationFormView) SwingUtilities.getAncestorOfClass(AnnotationFormView.class, source);

        if (enabled.get()) {
            if (source.isEnabled()) {
                AnnotationModel model = form.getAnnotationModel();

                if (model != null) {
                    Annotation annotation = model.getAnnotation();
                    // The stored int is read as 0xRRGGBB; its alpha bits are dropped, so the
                    // initial color is opaque.
                    Color initialValue = new Color(annotation.getLineColor());
                    String title = Messages.get("view.annotation.color.chooser.title", new Object[0]);
                    // showDialog blocks until the user closes it and returns null when the dialog
                    // is cancelled.
                    Color value = JColorChooser.showDialog((Component) mouseEvent.getSource(), title, initialValue);
                    if (value != null) {
                        // getRGB packs alpha into the top byte, so opaque red is stored as
                        // 0xFFFF0000.
                        model.setLineColor(value.getRGB());
                        // The swatch is repainted only after the model update, so it shows the
                        // stored value.
                        source.setBackground(value);
                    }
                }
            }
        }
    }
}
