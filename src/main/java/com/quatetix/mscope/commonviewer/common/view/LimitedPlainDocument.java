package com.quatetix.mscope.commonviewer.common.view;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that holds at most a given number of characters; inserted text beyond that is cut off.
 */
public class LimitedPlainDocument extends PlainDocument {

    private final int maxLength;

    public LimitedPlainDocument(int maxLength) {
        if (maxLength < 0) {
            throw new IllegalArgumentException("maxLength < 0: " + maxLength);
        }
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        if (text == null) {
            return;
        }
        int room = maxLength - getLength();
        if (room <= 0) {
            return;
        }
        super.insertString(offset, text.length() > room ? text.substring(0, room) : text, attributes);
    }
}
