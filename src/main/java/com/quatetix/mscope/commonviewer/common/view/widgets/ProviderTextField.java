package com.quatetix.mscope.commonviewer.common.view.widgets;

import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JTextField;

/**
 * A text field that shows a value from a provider and performs an action with the value typed, when the user
 * presses Enter and/or leaves the field (as the input modes say). Text the converter cannot parse is replaced by
 * the provided value again.
 *
 * @param <T> the type of the value
 */
public class ProviderTextField<T> extends JTextField implements Destroyable {

    private final ActionGroup<T> action;
    private final ObservableValue<T> provider;
    private final Converter<T, T> converter;
    private final Set<InputMode> modes;

    private final ValueListener<T> providerListener = new ValueListener<T>() {
        @Override
        public void valueChanged(ObservableValue<T> source, T newValue) {
            refreshText();
        }
    };

    private final ActionListener enterListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (modes.contains(InputMode.UPDATE_ON_ENTER)) {
                commit();
            }
        }
    };

    private final FocusAdapter focusListener = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            if (modes.contains(InputMode.UPDATE_ON_FOCUS_LOST)) {
                commit();
            }
        }
    };

    public ProviderTextField(ActionGroup<T> action, ObservableValue<T> provider, Converter<T, T> converter,
                             InputMode... modes) {
        this.action = action;
        this.provider = provider;
        this.converter = converter;
        this.modes = modes.length == 0 ? EnumSet.noneOf(InputMode.class) : EnumSet.copyOf(Arrays.asList(modes));
        provider.addListener(providerListener);
        addActionListener(enterListener);
        addFocusListener(focusListener);
        refreshText();
    }

    private void refreshText() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                String text = converter.format(provider.getValue());
                if (!converter.isEquivalent(text, getText())) {
                    setText(text);
                }
            }
        });
    }

    private void commit() {
        String text = getText();
        T value;
        try {
            value = converter.parse(text);
        } catch (IllegalArgumentException e) {
            refreshText();
            return;
        }
        if (!converter.isEquivalent(converter.format(provider.getValue()), text)) {
            action.perform(value, "user");
        }
        refreshText();
    }

    @Override
    public void destroy() {
        provider.removeListener(providerListener);
        removeActionListener(enterListener);
        removeFocusListener(focusListener);
    }
}
