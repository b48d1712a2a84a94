package com.quatetix.mscope.commonviewer.view;

import viewer.display.Action2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A button of the stand-alone tools that performs an action for the user when clicked.
 */
public class SimpleActionButton extends EhpButton {

    public SimpleActionButton(final Action2 action) {
        setEnabled(action.isEnabled("user"));
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                action.perform("user");
            }
        });
    }
}
