package com.quatetix.mscope.commonviewer.common.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * A dialog that lets the user choose a colour.
 */
public class ColorChooserPanel {

    private final Frame owner;
    private final String title;
    private final boolean modal;

    public ColorChooserPanel(Frame owner, String title, boolean modal) {
        this.owner = owner;
        this.title = title;
        this.modal = modal;
    }

    /**
     * Shows the dialog next to the component; a modal dialog waits for the choice and returns it.
     *
     * @param source  the component the dialog is placed at
     * @param initial the RGB value to start from, null for white
     * @return the RGB value chosen, null when the user cancelled (or the dialog is modeless)
     */
    public Integer chooseColor(Component source, Integer initial) {
        final JColorChooser chooser = new JColorChooser(initial != null ? new Color(initial) : Color.WHITE);
        final Integer[] chosen = new Integer[1];
        JDialog dialog = JColorChooser.createDialog(owner, title, modal, chooser, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chosen[0] = chooser.getColor().getRGB();
            }
        }, null);
        dialog.setLocationRelativeTo(source);
        dialog.setVisible(true);
        if (modal) {
            // the choice is made: a modeless dialog stays open and returns no choice here
            dialog.dispose();
        }
        return chosen[0];
    }
}
