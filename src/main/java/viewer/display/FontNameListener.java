package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;
import com.quatetix.mscope.viewer.component.annotations.view.AnnotationFormView;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

/**
 * A listener to be attached to the font name drop down in the annotation editing form. This keeps the model
 * {@code AnnotationModel} property synced with the value of the form.
 */
public class FontNameListener implements ItemListener {

    private final ValueSource2<Boolean> enabled;

    public FontNameListener(ValueSource2<Boolean> enabled) {
        this.enabled = enabled;
    }

    /** {@inheritDoc} */
    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        AnnotationFormView form = (AnnotationFormView) SwingUtilities.getAncestorOfClass(AnnotationFormView.class
                , (Component)itemEvent.getSource());

        // While enabled returns false, selection changes do not reach the model.
        if (enabled.get()) {
            AnnotationModel model = form.getAnnotationModel();

            // A combo box fires DESELECTED for the old item and SELECTED for the new one, so only
            // the new one is applied.
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                // The item's toString is used as the font name.
                model.setFontName(itemEvent.getItem().toString());
            }
        }
    }
}
