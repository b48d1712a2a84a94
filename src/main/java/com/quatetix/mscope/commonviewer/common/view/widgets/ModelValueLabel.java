package com.quatetix.mscope.commonviewer.common.view.widgets;

import viewer.display.ParameterChange;
import viewer.display.ParameterKey;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterReader;

import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A label that shows one parameter of a model as text, updated when the parameter changes.
 *
 * @param <P> the parameter type of the model
 */
public abstract class ModelValueLabel<P> extends JLabel {

    /** Plain text. */
    protected static final int DEFAULT_STYLE = Font.PLAIN;

    private final ParameterKey<?, P> key;
    private final ParameterModel<P> model;

    /**
     * @param style the font style of the text ({@link Font#PLAIN}, {@link Font#BOLD}, ...)
     */
    protected ModelValueLabel(ParameterKey<?, P> key, ParameterModel<P> model, int style) {
        this.key = key;
        this.model = model;
        setFont(getFont().deriveFont(style));
        model.addListener(new ParameterListener<P>() {
            @Override
            public void parameterChanged(ParameterModel<P> source, ParameterChange<P> change) {
                if (change.contains(ModelValueLabel.this.key)) {
                    updateFromModel();
                }
            }
        });
    }

    /**
     * @return the text shown for the model's value
     */
    protected abstract String formatValue(ParameterReader<P> state);

    /**
     * Shows the model's value (on the event thread).
     */
    protected void updateFromModel() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                setText(formatValue(model));
            }
        });
    }
}
