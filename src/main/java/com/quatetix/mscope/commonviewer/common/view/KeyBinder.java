package com.quatetix.mscope.commonviewer.common.view;

import viewer.display.Action2;

import com.quatetix.mscope.common.ActionResult;

import javax.swing.KeyStroke;

/**
 * Binds keys of a view to actions.
 */
public interface KeyBinder {

    /** Binds nothing: for views without keyboard input. */
    KeyBinder NONE = new KeyBinder() {
        @Override
        public ActionResult bindKeyAction(KeyStroke key, Action2 action) {
            return ActionResult.NONE;
        }
    };

    /**
     * Performs the action when the key is pressed.
     *
     * @return removes the binding
     */
    ActionResult bindKeyAction(KeyStroke key, Action2 action);
}
