package com.quatetix.mscope.viewer.context.application.impl.status;

import viewer.display.ChangeListener4;
import viewer.display.ObservableValue;

import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A status bar element showing a text that follows a value.
 */
public class TextStatusViewSegment implements StatusElement {

    private final ObservableValue<String> value;
    private final JLabel label = new JLabel();

    private final ChangeListener4<ObservableValue<String>, String> listener =
        new ChangeListener4<ObservableValue<String>, String>() {
            @Override
            public void changed(ObservableValue<String> source, String text) {
                show(text);
            }
        };

    public TextStatusViewSegment(ObservableValue<String> value) {
        this.value = value;
        value.addListener(listener);
        show(value.getValue());
    }

    private void show(final String text) {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                label.setText(text != null ? text : "");
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return label;
    }

    @Override
    public void destroy() {
        value.removeListener(listener);
    }
}
