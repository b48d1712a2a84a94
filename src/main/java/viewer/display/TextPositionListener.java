package viewer.display;

import com.quatetix.mscope.common.media.annotation.TextPosition;
import com.quatetix.mscope.viewer.component.annotations.model.AnnotationModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A listener to be attached to the text position drop down in the annotation editing form. This keeps the model
 * {@code AnnotationModel} property synced with the value of the form.
 */
public class TextPositionListener implements ItemListener {
    private final ValueSource2<AnnotationModel> modelSupplier;
    private final ValueSource2<Boolean> enabled;

    public TextPositionListener(ValueSource2<AnnotationModel> modelSupplier, ValueSource2<Boolean> enabled) {
        this.modelSupplier = modelSupplier;
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        if (enabled.get()) {
            AnnotationModel model = modelSupplier.get();
            // With no model to update, the event is dropped.
            if (model == null) {
                return;
            }
            if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
                Object item = itemEvent.getItem();
                // Items that are not TextPosition values are ignored.
                if (item instanceof TextPosition) {
                    TextPosition textPosition = (TextPosition) item;
                    // The model is given the enum's persistence value, not the enum itself.
                    int value = textPosition.getPersistenceValue();
                    model.setTitlePlacement(value);
                }
            }
        }
    }
}
