package com.quatetix.mscope.commonviewer.common.view.widgets;

import viewer.display.ParameterChange;
import viewer.display.ParameterKey;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterReader;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider that shows one parameter of a model and, when the user moves it, performs an action with the new value.
 *
 * @param <P> the parameter type of the model
 */
public abstract class ModelValueSlider<P> extends JSlider {

    private final ParameterKey<?, P> key;
    private final ParameterModel<P> model;
    private final ActionGroup<Object> action;
    private boolean updating;

    @SuppressWarnings("unchecked")
    protected ModelValueSlider(ParameterKey<?, P> key, ParameterModel<P> model, ActionGroup<?> action,
                               int min, int max, TickSpacing spacing) {
        super(min, max, min);
        this.key = key;
        this.model = model;
        this.action = (ActionGroup<Object>) action;
        setMajorTickSpacing(spacing.getSpacing());
        setPaintTicks(true);
        model.addListener(new ParameterListener<P>() {
            @Override
            public void parameterChanged(ParameterModel<P> source, ParameterChange<P> change) {
                if (change.contains(ModelValueSlider.this.key)) {
                    updateFromModel();
                }
            }
        });
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (!updating) {
                    ModelValueSlider.this.action.perform(toModelObject(getValue()), "user");
                }
            }
        });
    }

    /**
     * @return the slider position for the model's value
     */
    protected abstract int toSliderValue(ParameterReader<P> state);

    /**
     * @return the value the action is performed with for a slider position
     */
    protected abstract Object toModelObject(int value);

    /**
     * Moves the slider to the model's value (on the event thread), without performing the action.
     */
    protected void updateFromModel() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                updating = true;
                try {
                    setValue(toSliderValue(model));
                    setEnabled(action.isEnabled("user"));
                } finally {
                    updating = false;
                }
            }
        });
    }

    /**
     * The distance between the major ticks of a slider.
     */
    public static final class TickSpacing {

        private final int spacing;

        private TickSpacing(int spacing) {
            this.spacing = spacing;
        }

        public static TickSpacing of(int spacing) {
            return new TickSpacing(spacing);
        }

        public int getSpacing() {
            return spacing;
        }
    }
}
