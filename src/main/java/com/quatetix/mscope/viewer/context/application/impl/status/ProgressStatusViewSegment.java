package com.quatetix.mscope.viewer.context.application.impl.status;

import viewer.display.ChangeListener4;
import viewer.display.ObservableValue;
import viewer.display.SlideSetSnapshot;

import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * A status bar element showing that images are being produced: a busy bar, visible while the production state is
 * not {@link SlideSetSnapshot#EMPTY}.
 */
public class ProgressStatusViewSegment implements StatusElement {

    private final ObservableValue<SlideSetSnapshot> value;
    private final JProgressBar bar = new JProgressBar();

    private final ChangeListener4<ObservableValue<SlideSetSnapshot>, SlideSetSnapshot> listener =
        new ChangeListener4<ObservableValue<SlideSetSnapshot>, SlideSetSnapshot>() {
            @Override
            public void changed(ObservableValue<SlideSetSnapshot> source, SlideSetSnapshot snapshot) {
                show(snapshot);
            }
        };

    public ProgressStatusViewSegment(ObservableValue<SlideSetSnapshot> value) {
        this.value = value;
        bar.setIndeterminate(true);
        bar.setPreferredSize(new Dimension(80, 12));
        value.addListener(listener);
        show(value.getValue());
    }

    private void show(final SlideSetSnapshot snapshot) {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                bar.setVisible(snapshot != null && snapshot != SlideSetSnapshot.EMPTY);
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return bar;
    }

    @Override
    public void destroy() {
        value.removeListener(listener);
    }
}
