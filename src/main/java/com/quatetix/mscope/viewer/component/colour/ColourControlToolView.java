package com.quatetix.mscope.viewer.component.colour;

import viewer.display.ActionLookup;
import viewer.display.GenericActionContext;
import viewer.display.Messages;
import viewer.display.ParameterChange;
import viewer.display.ParameterKey;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The view of the colour tool: sliders for gamma, brightness and contrast of the active display, and a button that
 * gives them back their defaults. The sliders follow the colour parameters and change them through the colour
 * actions (slider values are hundredths).
 */
@SuppressWarnings("serial")
public class ColourControlToolView extends JPanel implements Destroyable {

    private static final String SOURCE = "user";

    private final ParameterModel<ColourParameter> model;
    private final ActionLookup<ColourAction> actions;
    private final JSlider gamma = new JSlider(10, 500, 100);
    private final JSlider brightness = new JSlider(-100, 100, 0);
    private final JSlider contrast = new JSlider(0, 400, 100);
    /** True while the sliders are being brought up to date with the parameters. */
    private boolean updating;

    private final ParameterListener<ColourParameter> modelListener = new ParameterListener<ColourParameter>() {
        @Override
        public void parameterChanged(ParameterModel<ColourParameter> source, ParameterChange<ColourParameter> change) {
            EdtExecutor.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    showParameters();
                }
            });
        }
    };

    /**
     * @param model the colour parameters of the active display
     * @param actions the colour actions of the active display
     */
    public ColourControlToolView(ParameterModel<ColourParameter> model, ActionLookup<ColourAction> actions) {
        super(new GridBagLayout());
        this.model = model;
        this.actions = actions;
    }

    /**
     * Builds the view and starts following the parameters.
     */
    public void initialize() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
                addRow(0, "viewer.views.tools.color.gamma", gamma, ColourAction.SET_GAMMA);
                addRow(1, "viewer.views.tools.color.brightness", brightness, ColourAction.SET_BRIGHTNESS);
                addRow(2, "viewer.views.tools.color.contrast", contrast, ColourAction.SET_CONTRAST);
                JButton reset = new JButton(Messages.get("viewer.views.tools.color.reset"));
                reset.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        actions.getAction(ColourAction.RESET_ACTION).perform(SOURCE);
                    }
                });
                add(reset, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new Insets(4, 0, 0, 0), 0, 0));
                showParameters();
            }
        });
        model.addListener(modelListener);
    }

    private void addRow(int row, String label, final JSlider slider, final GenericActionContext<Float, ColourAction> action) {
        add(new JLabel(Messages.get(label)), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(2, 0, 2, 6), 0, 0));
        add(slider, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
        slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (!updating) {
                    actions.getAction(action).perform(Float.valueOf(slider.getValue() / 100f), SOURCE);
                }
            }
        });
    }

    private void showParameters() {
        updating = true;
        try {
            show(gamma, ColourParameter.GAMMA);
            show(brightness, ColourParameter.BRIGHTNESS);
            show(contrast, ColourParameter.CONTRAST);
        } finally {
            updating = false;
        }
    }

    private void show(JSlider slider, ParameterKey<Float, ColourParameter> key) {
        slider.setValue(Math.round(model.get(key).floatValue() * 100f));
    }

    @Override
    public void destroy() {
        model.removeListener(modelListener);
    }
}
