package com.quatetix.mscope.viewer.component.help;

import viewer.display.Messages;
import viewer.display.ViewerUtils;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.commonviewer.common.view.AntialiasedTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * HelpView is a JComponent that displays instructions for using the viewer.
 */
class HelpView extends JComponent implements Destroyable {

    /**
     * The logo shown at the top of the help view.
     */
    public static final Image logoImage = new ImageIcon(ImageLoader.load("images/forelogo.png")).getImage();
    /**
     * Color of the font.
     */
    private static final Color textColor = new Color(81, 140, 148);
    /**
     * preferred, minimum and maximum sizes for the HelpView component.
     */
    private static final Dimension viewSize = new Dimension(580, 320);

    /**
     * @param language the language for the help view
     *                 For example: en, fr, es
     */
    HelpView(String language) {
        // The language code doubles as the page name, e.g. "fr" loads "help/fr.html".
        loadPage(language);
    }

    /**
     * Removes all child components and clears the layout.
     */
    @Override
    public void destroy() {
        // Drops all children and the layout built by loadPage.
        removeAll();
        setLayout(null);
    }


    /**
     * Load the help page and load it into an EditorPane.
     *
     * @param page the name of the page to load, should omit suffix.
     */
    private void loadPage(final String page) {
        // Swing components must be built on the event dispatch thread. Off that thread the work is
        // rescheduled, and the view stays empty until the queued call runs.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    loadPage(page);
                }
            });
            return;
        }
        setLayout(new BorderLayout());

        final JPanel top = new JPanel(new BorderLayout());
        final JLabel logo = new JLabel(new ImageIcon(logoImage));
        logo.setBackground(Color.WHITE);
        top.add(logo, BorderLayout.WEST);
        final JEditorPane info = new JEditorPane();
        info.setText(ViewerUtils.getVersion() + "\n" + Messages.get("view.help.copyright"));
        info.setBackground(Color.WHITE);
        info.setForeground(textColor);
        info.setEditable(false);
        info.setBorder(BorderFactory.createEmptyBorder(9, 0, 0, 0));
        top.add(info, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        final JEditorPane content = new AntialiasedTextPane();
        content.setBackground(Color.WHITE);
        try {
            // Page lookup order: "help/<language>.html", then "help/en.html" on IOException, and
            // if that fails too, a localized missing-page message naming the requested page.
            content.setPage(ImageLoader.load("help/" + page + ".html"));
        }
        catch (IOException ex) {
            try {
                content.setPage(ImageLoader.load("help/en.html"));
            }
            catch (IOException ex1) {
                content.setText(Messages.get("view.help.missing", page));
            }
        }
        final JScrollPane scrollPane = new JScrollPane(content);
        // With horizontal scrolling off, the help text has to fit within the view's width.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.CENTER);
        // Preferred, minimum and maximum are all 580x320, so containers that honour these sizes
        // keep the view fixed.
        setPreferredSize(viewSize);
        setMinimumSize(viewSize);
        setMaximumSize(viewSize);
    }
}

//kate: tab-width 4; indent-width 4; indent-mode normal
