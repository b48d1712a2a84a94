package viewer.display;

import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A listener to be attached to the font size drop down in the annotation editing form. This keeps the model
 * {@code AnnotationModel} property synced with the value of the form.
 */
public class FontSizeListener implements  ItemListener {
    private final ValueSource2<AnnotationModel> modelSupplier;
    private final ValueSource2<Boolean> enabled;

    public FontSizeListener(ValueSource2<AnnotationModel> modelSupplier, ValueSource2<Boolean> enabled) {
        this.modelSupplier = modelSupplier;
        this.enabled = enabled;
    }

    /** {@inheritDoc} */
    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        if (enabled.get()) {
            // The model comes from the supplier, not the form, so the source does not have to sit
            // inside an AnnotationFormView.
            AnnotationModel model = modelSupplier.get();
            if (itemEvent.getStateChange() == ItemEvent.SELECTED && itemEvent.getItem() != null) {
                // Titles are compared case-insensitively. If nothing matches, the size is left as
                // is. If several match, the last match wins.
                String title = itemEvent.getItem().toString().toLowerCase();
                for (AnnotationModel.FontSize fontEntry : AnnotationModel.FontSize.values()) {
                    if (fontEntry.getTitle().toLowerCase().equals(title)) {
                        model.setFontSize(fontEntry.getSize());
                    }
                }
            }
        }
    }
}
