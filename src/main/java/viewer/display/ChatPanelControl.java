/*
 * Groups the widgets of one chat panel and switches its input side on or off as a unit. disable
 * greys out the input area and blocks both it and the send button, while enable restores a white,
 * editable input.
 */
package viewer.display;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

public class ChatPanelControl {
    private final JTextPane pane;
    private final JPanel panel;
    private final JTextArea input;
    private final JButton sendButton;
    /**
     * Mirrors the last enable or disable call and is not read back from the widgets. It is false
     * until enable is first called.
     */
    private boolean enabled;

    public ChatPanelControl(JTextPane pane, JPanel panel, JTextArea input, JButton sendButton) {
        this.pane = pane;
        this.panel = panel;
        this.input = input;
        this.sendButton = sendButton;
    }

    public JTextPane getPane() { return pane; }
    public JPanel getPanel() { return panel; }

    public boolean isEnabled() { return enabled; }

    public void disable()
    {
        enabled = false;
        input.setEnabled(false);
        input.setBackground(Color.LIGHT_GRAY);
        sendButton.setEnabled(false);
    }

    public void enable()
    {
        enabled = true;
        input.setEnabled(true);
        input.setBackground(Color.WHITE);
        sendButton.setEnabled(true);
    }
}
