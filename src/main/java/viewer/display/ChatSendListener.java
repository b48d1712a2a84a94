/*
 * Sends the chat input for one channel when its button fires, then empties the input. A failed
 * send is logged at info level and the text stays for another try.
 */
package viewer.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class ChatSendListener implements ActionListener {
    private static final Logger log = Logger.getLogger(ChatSendListener.class);
    private CollaborationController session;
    private JTextArea input;
    private String channel;

    public ChatSendListener(CollaborationController session, JTextArea input, String channel) {
        this.session = session;
        this.input = input;
        this.channel = channel;
    }

    public void actionPerformed(ActionEvent e) {
        try
        {
            // Unlike the Enter-key path, the button adds a trailing line break to each message.
            session.sendChat(channel, input.getText() + "\n");
            input.setText("");
        }
        catch (Exception ex) { log.info("Error while trying to send chat message", ex); }
    }
}
