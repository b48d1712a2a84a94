/*
 * Handles the accept button for collaboration invitations: it takes the selected entry of the
 * invitation list as the session id and passes it to the controller, which only queues the accept
 * request.
 */
package viewer.display;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class AcceptInviteListener implements ActionListener {
    private static final Logger log = Logger.getLogger(AcceptInviteListener.class);
    private CollaborationController controller;
    private JList invitationList;

    public AcceptInviteListener(CollaborationController controller, JList invitationList) {
        super();
        this.controller = controller;
        this.invitationList = invitationList;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // List entries are cast to String session ids; with no selection this is null and a
        // warning dialog is shown instead.
        String sessionId = (String) invitationList.getSelectedValue();
        if (sessionId == null) {
            JOptionPane.showMessageDialog((Component) e.getSource(), Messages.get("collaboration.dialog.text.select.accept.invitation"), Messages
                    .get("collaboration.dialog.title.select.collaboration"), JOptionPane.WARNING_MESSAGE);
        }
        else {
            try {
                controller.acceptInvite(sessionId);
            }
            catch (Exception ex) {
                // Only queuing can fail here, and the error is logged with no message to the user.
                log.error("", ex);
            }
        }
    }

}
