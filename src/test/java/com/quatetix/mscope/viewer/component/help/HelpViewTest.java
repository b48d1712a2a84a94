package com.quatetix.mscope.viewer.component.help;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The help view shows the shipped help page of the viewer's language, or the English page when there is none.
 */
class HelpViewTest {

    @Test
    void languageWithoutPageShowsTheEnglishPage() throws Exception {
        final HelpView[] view = new HelpView[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                view[0] = new HelpView("xx");
            }
        });
        JEditorPane page = null;
        for (int i = 0; i < 50 && page == null; i++) {
            Thread.sleep(100);
            page = findPage(view[0]);
        }
        assertTrue(page.getPage().toString().endsWith("help/en.html"), String.valueOf(page.getPage()));
    }

    private static JEditorPane findPage(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JEditorPane && ((JEditorPane) child).getPage() != null) {
                return (JEditorPane) child;
            }
            if (child instanceof Container) {
                JEditorPane found = findPage((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
