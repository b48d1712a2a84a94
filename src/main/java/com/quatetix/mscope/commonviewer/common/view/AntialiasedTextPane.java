package com.quatetix.mscope.commonviewer.common.view;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextPane;

/**
 * A read-only text pane that paints its (HTML) text antialiased.
 */
public class AntialiasedTextPane extends JTextPane {

    public AntialiasedTextPane() {
        setContentType("text/html");
        setEditable(false);
        setOpaque(false);
    }

    /**
     * @param html the HTML text to show
     */
    public AntialiasedTextPane(String html) {
        this();
        setText(html);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paintComponent(g2);
    }
}
