/*
 * Modal dialog that lets the user choose which attributes the overlay shows. It builds one
 * checkbox per known attribute name and pre-checks the currently selected names. On apply it
 * passes the checked names, in display order, to the supplied action group and closes. Layout and
 * display run through the Swing event thread. The visible callback is set true just before the
 * dialog is shown and false when it is disposed, whether apply, cancel or the window close ends
 * it.
 */
package com.quatetix.mscope.viewer.component.attributes.overlays;

import viewer.display.BooleanState;
import viewer.display.ParameterModel;
import viewer.display.Messages;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.buttons.SimpleButton;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;
import com.quatetix.mscope.viewer.component.attributes.AttributeParameter;
import com.quatetix.mscope.viewer.component.attributes.AttributeStateParameter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AttributeOverlayAttributesSelectionForm extends JDialog {

    /**
     * Tracks every button created in buildLayout and is destroyed in dispose.
     */
    private final ButtonFactory buttonFactory = new ButtonFactory();

    private final ParameterModel<AttributeParameter> model;
    private final ParameterModel<AttributeStateParameter> stateModel;

    /**
     * Set to true when the dialog is shown and to false on dispose, so the caller can tell whether
     * the form is open.
     */
    private final BooleanState<Boolean> formVisibleCallback;


    public AttributeOverlayAttributesSelectionForm(Frame frame, ParameterModel<AttributeParameter> model,
                                                   ParameterModel<AttributeStateParameter> stateModel,
                                                   ActionGroup<Iterable<String>> actionGroup,
                                                   BooleanState<Boolean> formVisibleCallback) {
        // The true flag makes the dialog modal.
        super(frame, Messages.get("viewer.views.attributes.select.title"), true);
        this.model = model;
        this.stateModel = stateModel;
        this.formVisibleCallback = formVisibleCallback;

        buildLayout(frame, actionGroup);
    }

    private void buildLayout(final Frame frame, final ActionGroup<Iterable<String>> actionGroup) {
        // All component creation and the final setVisible are handed to EdtExecutor so the Swing
        // work happens on the event thread.
        EdtExecutor.runOnEdt(() -> {
            // most inits
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setResizable(true);
            setAlwaysOnTop(true);
            setLocationRelativeTo(frame);

            // setup attributes selection area
            final JPanel cbPanel = new JPanel();
            cbPanel.setLayout(new BoxLayout(cbPanel, BoxLayout.PAGE_AXIS));
            // The map's iteration order decides the checkbox order. Each checkbox label doubles as
            // the attribute name collected on apply.
            final Map<String, Boolean> availableAttributes = getAvailableAttributes();
            for (Map.Entry<String, Boolean> entry : availableAttributes.entrySet()) {
                JCheckBox cb = new JCheckBox(entry.getKey(), entry.getValue());
                cbPanel.add(cb);
            }

            // setup buttons
            JButton buttonAll = buttonFactory.track(new AbstractButton("all") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Checks every checkbox in the panel; the instanceof guard keeps the cast
                    // sound for any other component.
                    for (final Component c : cbPanel.getComponents()) {
                        if (c instanceof JCheckBox) {
                            ((JCheckBox) c).setSelected(true);
                        }
                    }
                }
            });
            JButton buttonNone = buttonFactory.track(new AbstractButton("none") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (final Component c : cbPanel.getComponents()) {
                        if (c instanceof JCheckBox) {
                            ((JCheckBox) c).setSelected(false);
                        }
                    }
                }
            });
            JButton buttonApply = buttonFactory.track(new AbstractButton("apply") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Collects the names of the checked boxes in panel order, which is the order
                    // of getAvailableAttributes. With nothing checked, an empty list is still
                    // passed on.
                    final List<String> selectedAttributes = new ArrayList<>(availableAttributes.size());
                    for (final Component c : cbPanel.getComponents()) {
                        if (c instanceof JCheckBox && ((JCheckBox) c).isSelected()) {
                            selectedAttributes.add(((JCheckBox) c).getText());
                        }
                    }

                    // The selection goes to the action group tagged with the source "user"; the
                    // dialog closes only after perform returns.
                    actionGroup.perform(selectedAttributes, "user");
                    AttributeOverlayAttributesSelectionForm.this.dispose();
                }
            });
            JButton buttonCancel = buttonFactory.track(new AbstractButton("cancel") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Cancel discards the checkbox state; nothing reaches the action group.
                    AttributeOverlayAttributesSelectionForm.this.dispose();
                }
            });


            // build layout
            JLabel lblInstructions = new JLabel("<html>" + Messages.get("viewer.views.attributes.select.instructions") + "</html>");
            lblInstructions.setBorder(BorderFactory.createEmptyBorder(6, 3, 6, 3));
            add(lblInstructions, BorderLayout.NORTH);
            // The checkbox list scrolls when there are more attributes than fit.
            JScrollPane scrollPane = new JScrollPane(cbPanel);
            add(scrollPane, BorderLayout.CENTER);
            JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEADING));
            panel1.add(buttonAll);
            panel1.add(buttonNone);
            JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.TRAILING));
            panel2.add(buttonApply);
            panel2.add(buttonCancel);
            JPanel panel3 = new JPanel(new BorderLayout());
            panel3.setBorder(BorderFactory.createEmptyBorder(6, 3, 3, 3));
            // Selection shortcuts sit on the left, apply and cancel on the right.
            panel3.add(panel1, BorderLayout.WEST);
            panel3.add(panel2, BorderLayout.EAST);
            add(panel3, BorderLayout.SOUTH);

            // done
            setBackground(cbPanel.getBackground());
            // The callback flips before pack and setVisible, because on a modal dialog
            // setVisible(true) blocks until the dialog is closed.
            formVisibleCallback.set(true);
            pack();
            setVisible(true);
        });
    }

    @Override
    public void dispose() {
        try {
            // Cleanup order is hide, report closed, drop the children, then release the tracked
            // buttons. The JDialog dispose runs even if one of these steps throws.
            setVisible(false);
            formVisibleCallback.set(false);
            removeAll();
            buttonFactory.destroy();
        } finally {
            super.dispose();
        }
    }

    /**
     * Builds a name-to-checked map in insertion order. ATTRIBUTES keys come first, then
     * SLIDE_ATTRIBUTES keys, all unchecked, and then each selected name is set to checked. Putting
     * an existing key keeps its position. So with ATTRIBUTES {a, b}, SLIDE_ATTRIBUTES {b, c} and
     * selection [c, x], the result is a=false, b=false, c=true, x=true, with x, known to neither
     * map, appended last.
     */
    private Map<String, Boolean> getAvailableAttributes() {
        final Map<String, Boolean> allAttributes = new LinkedHashMap<>();

        final Iterable<String> fields = model.get(AttributeParameter.ATTRIBUTES).keySet();
        for (final String value : fields) {
            allAttributes.put(value, false);
        }

        final Iterable<String> metadataFields = model.get(AttributeParameter.SLIDE_ATTRIBUTES).keySet();
        for (final String value : metadataFields) {
            allAttributes.put(value, false);
        }

        final Iterable<String> selectedFields = stateModel.get(AttributeStateParameter.selectedAttributes);
        for (final String value : selectedFields) {
            allAttributes.put(value, true);
        }

        return allAttributes;
    }

    /**
     * Base for the four dialog buttons. The name picks the message keys, so "all" reads
     * viewer.views.attributes.select.all.title and .description, and every button gets the
     * bordered style.
     */
    private static abstract class AbstractButton extends SimpleButton {
        private AbstractButton(String name) {
            super(
                    Messages.get("viewer.views.attributes.select." + name + ".title"),
                    Messages.get("viewer.views.attributes.select." + name + ".description")
            );
            setStyle(LookAndFeel.BORDERED);
            applyStyle();
        }
    }
}
