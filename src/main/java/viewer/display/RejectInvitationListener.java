/*
 * Rejects the invitation selected in the invitation list through the session, or warns when
 * nothing is selected. List entries are cast to String and passed unchanged to rejectInvite, and
 * failures are only logged.
 */
package viewer.display;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class RejectInvitationListener implements ActionListener {
    private static final Logger log = Logger.getLogger(RejectInvitationListener.class);
    private CollaborationController session;
    private JList list;

    public RejectInvitationListener(CollaborationController session, JList list) {
        this.session = session;
        this.list = list;
    }

    public void actionPerformed(ActionEvent e) {
        String selection = (String)list.getSelectedValue();
        if(selection == null)
        {
            String message = Messages.get("collaboration.dialog.text.select.reject.invitation");
            String title = Messages.get("collaboration.dialog.title.select.collaboration");
            // The warning is anchored on the component that fired the event, which must therefore
            // be an AWT Component.
            JOptionPane.showMessageDialog((Component)e.getSource(), message, title, JOptionPane.WARNING_MESSAGE);
        }
        else
        {
            try { session.rejectInvite(selection); }
            catch (Exception ex) { log.error("", ex); }
        }
    }
}
