package com.quatetix.mscope.commonviewer.common.view.listener;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

/**
 * Performs an action with the whole text of a document each time the user edits it (a title or description
 * field that saves as one types).
 */
public class ActionDocumentListener implements DocumentListener {

    private static final Logger LOG = Logger.getLogger(ActionDocumentListener.class);

    private final ActionGroup<String> action;

    public ActionDocumentListener(ActionGroup<String> action) {
        this.action = action;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        perform(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        perform(e.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // attribute changes leave the text as it is
    }

    private void perform(Document document) {
        try {
            action.perform(document.getText(0, document.getLength()), "user");
        } catch (BadLocationException e) {
            LOG.error("Cannot read the edited text", e);
        }
    }
}
