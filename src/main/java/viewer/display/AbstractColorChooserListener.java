/*
 * Opens a color chooser when a color swatch in the annotation editing form is clicked, and writes
 * the picked color back into the form's annotation model. Subclasses choose which color property
 * is read and written through getColor and setColor; this class finds the enclosing form and frame
 * from the clicked component. Nothing happens unless the enabled source yields true, the swatch is
 * enabled and the form holds a model.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.view.ColorChooserPanel;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.view.AnnotationFormView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A listener that open up a color picker in the annotation editing form. When a color is chosen, this listener keeps the model
 * {@code AnnotationModel} property synced with the value of the form.
 */
public abstract class AbstractColorChooserListener extends MouseAdapter {

    /**
     * Read on every click, so the editing state can change without replacing the listener.
     */
    private final ValueSource2<Boolean> enabled;

    protected AbstractColorChooserListener(ValueSource2<Boolean> enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the packed RGB int used as the dialog's starting color.
     */
    abstract protected int getColor(AnnotationModel model);

    abstract protected void setColor(AnnotationModel model, int color);

    /**
     * {@inheritDoc}
     */
    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        Component source = (Component) mouseEvent.getSource();
        AnnotationFormView form = (AnnotationFormView) SwingUtilities.getAncestorOfClass(AnnotationFormView.class, source);

        if (enabled.get()) {
            AnnotationModel model = form.getAnnotationModel();

            if (source.isEnabled() && model != null) {
                String title = Messages.get("view.annotation.color.chooser.title", new Object[0]);
                // The enclosing Frame is looked up from the clicked component and handed to the
                // chooser panel as its parent.
                Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, source);
                ColorChooserPanel ccp = new ColorChooserPanel(frame, title, true);
                Integer value = ccp.chooseColor(source, getColor(model));

                // A null result leaves both the model and the swatch unchanged.
                if (value != null) {
                    setColor(model, value);
                    // new Color(int) reads the value as 0xRRGGBB and ignores any alpha bits, so
                    // the swatch is painted opaque.
                    source.setBackground(new Color(value));
                }
            }
        }
    }

}
