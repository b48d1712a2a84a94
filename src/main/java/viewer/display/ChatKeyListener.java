/*
 * Turns the Enter key in a chat input area into a send action for one channel. Plain Enter hands
 * the whole input text to the session's sendChat and clears the area, while Shift or Ctrl with
 * Enter only adds a line break.
 */
package viewer.display;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextArea;

public class ChatKeyListener implements KeyListener {
    private CollaborationController session;
    private JTextArea input;
    private String channel;

    public ChatKeyListener(CollaborationController session, JTextArea input, String channel) {
        this.session = session;
        this.input = input;
        this.channel = channel;
    }

    public void keyTyped(KeyEvent keyEvent) { }
    public void keyPressed(KeyEvent keyEvent) { }

    public void keyReleased(KeyEvent keyEvent) {
        if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
        {
            try
            {
                // Either modifier keeps the message open for another line. The area is cleared
                // only after sendChat returns, so a send that throws leaves the text in place.
                if(keyEvent.isShiftDown() || keyEvent.isControlDown())
                    input.append("\n");
                else
                {
                    session.sendChat(channel, input.getText());
                    input.setText("");
                }
            } catch (Exception e) { }
        }
    }
}
