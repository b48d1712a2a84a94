package com.quatetix.mscope.commonviewer.common.view.widgets;

import viewer.display.ParameterChange;
import viewer.display.ParameterKey;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * A text field that shows a value of a parameter model and, when the user presses Enter or leaves the field,
 * performs an action with the value typed: the text must pass every validator and is parsed by the converter;
 * otherwise the field shows the model value again. A subclass calls {@link #initialize()} once it is built.
 *
 * @param <T> the type of the value
 * @param <P> the parameter set of the model
 */
public abstract class AbstractModelTextField<T, P> extends JTextField implements Destroyable {

    private final ActionGroup<T> action;
    private final ParameterModel<P> model;
    private final ParameterKey<T, P> key;
    private final Converter<T, T> converter;
    private final List<Validator> validators;

    private final ParameterListener<P> modelListener = new ParameterListener<P>() {
        @Override
        public void parameterChanged(ParameterModel<P> source, ParameterChange<P> change) {
            if (change.contains(key)) {
                refreshText();
            }
        }
    };

    private final ActionListener enterListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            commit();
        }
    };

    private final FocusAdapter focusListener = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            commit();
        }
    };

    protected AbstractModelTextField(ActionGroup<T> action, ParameterModel<P> model, ParameterKey<T, P> key,
                                     Converter<T, T> converter, List<Validator> validators) {
        this.action = action;
        this.model = model;
        this.key = key;
        this.converter = converter;
        this.validators = new ArrayList<Validator>(validators);
    }

    /**
     * Starts following the model and the user's input; called by the subclass once it is built.
     */
    protected void initialize() {
        model.addListener(modelListener);
        addActionListener(enterListener);
        addFocusListener(focusListener);
        refreshText();
    }

    /**
     * @return the value to show
     */
    protected T getModelValue() {
        return model.get(key);
    }

    /**
     * Shows the model value (on the event thread).
     */
    protected void refreshText() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                String text = converter.format(getModelValue());
                if (!converter.isEquivalent(text, getText())) {
                    setText(text);
                }
            }
        });
    }

    /**
     * Performs the action with the value typed when it is valid and differs from the one shown; shows the model
     * value again otherwise.
     */
    private void commit() {
        String text = getText();
        for (Validator validator : validators) {
            if (!validator.accepts(text)) {
                refreshText();
                return;
            }
        }
        T value;
        try {
            value = converter.parse(text);
        } catch (IllegalArgumentException e) {
            refreshText();
            return;
        }
        if (!converter.isEquivalent(converter.format(getModelValue()), text)) {
            action.perform(value, "user");
        }
        refreshText();
    }

    @Override
    public void destroy() {
        model.removeListener(modelListener);
        removeActionListener(enterListener);
        removeFocusListener(focusListener);
    }
}
