/*
 * Handles the action on a user in the collaboration user list. A selected user who is not
 * collaborating is invited through inviteUser, which may first ask for a collaboration name and
 * whether the local user keeps the master role. A user already in the local collaboration can be
 * handed the master role after a confirmation, but only while the local user is master and the
 * model has no unsaved changes. Failures from the session calls are logged and not shown.
 */
package viewer.display;

import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationUser;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class CollaborationUserListener implements ActionListener {
    private static final Logger log = Logger.getLogger(CollaborationUserListener.class);
    private CollaborationController session;
    private CollaborationModel model;
    /**
     * The list supplies the selected user and also parents every dialog.
     */
    private JList list;

    public CollaborationUserListener(CollaborationController session, CollaborationModel model, JList list) {
        this.session = session;
        this.model = model;
        this.list = list;
    }

    public void actionPerformed(ActionEvent e) {
        CollaborationUser selectedUser = (CollaborationUser)list.getSelectedValue();
        if(selectedUser == null) return;
        // A collaborating user outside this collaboration, or any request while the model is dirty
        // or the local user is not master, ends with no action.
        if(!selectedUser.isCollaborating())
            inviteUser(selectedUser);
        else
            if(!model.isDirty() && model.isUserMaster() && model.getCollaborationName().equals(selectedUser.getCollaborationIdentifier()))
                confirmGiveMaster(selectedUser);
    }

    private void confirmGiveMaster(CollaborationUser selectedUser) {
        String question = Messages.get("collaboration.dialog.text.give.master");
        // The selected username fills the MessageFormat placeholder of the localized question.
        question = MessageFormat.format(question, selectedUser.getUsername());
        String title = Messages.get("collaboration.title.give.master");
        int response = JOptionPane.showConfirmDialog(list, question, title, JOptionPane.OK_CANCEL_OPTION);
        // Only OK hands the state over; Cancel or closing the dialog keeps the master role here.
        if(response == JOptionPane.OK_OPTION)
            try { session.sendStateToMaster(selectedUser.getUsername()); }
            catch (Exception ex) { log.error("", ex); }
    }

    /**
     * Invites the given user. Without a current collaboration name the user is
     * asked for one and for who becomes master; a user who is not master keeps
     * no name and invites nobody.
     */
    private void inviteUser(CollaborationUser user) {
        String title;
        String message;
        boolean setToMaster = false;

        String name = model.getCollaborationName();
        if(name == null || "".equals(name))
        {
            message = Messages.get("collaboration.dialog.text.enter.name.for.collaboration");
            title = Messages.get("collaboration.dialog.title.enter.name.for.collaboration");

            // The default name joins both usernames, e.g. local user u1 inviting u2 gives "u1 +
            // u2".
            String value = model.getUsername() + " + " + user.getUsername();
            JTextField field = new JTextField(value);
            String takeMasterLabel = Messages.get("collaboration.dialog.text.take.master.label");
            String giveMasterLabel = Messages.get("collaboration.dialog.text.give.master.label");
            JRadioButton takeMasterBtn = new JRadioButton(takeMasterLabel);
            JRadioButton giveMasterBtn = new JRadioButton(giveMasterLabel);
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(takeMasterBtn);
            buttonGroup.add(giveMasterBtn);
            // Taking the master role is the preselected choice.
            buttonGroup.setSelected(takeMasterBtn.getModel(), true);
            JOptionPane optionPane = new JOptionPane(new Object[]{ message, field, takeMasterBtn, giveMasterBtn },
                    JOptionPane.PLAIN_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = optionPane.createDialog(list, title);
            dialog.setVisible(true);
            Integer buttonVal = (Integer) optionPane.getValue();
            // A null value means the dialog was closed without a button. The Integer is unboxed
            // for the CANCEL_OPTION comparison.
            if(buttonVal == null || buttonVal == JOptionPane.CANCEL_OPTION) return;
            setToMaster = takeMasterBtn.isSelected();
            name = field.getText();
            if(name != null)
            {
                name = name.trim();
                // A blank name shows an error and then ends at the check below, so no invitation
                // goes out and the user must start again.
                if("".equals(name))
                {
                    message = Messages.get("collaboration.dialog.error.empty.name.for.collaboration");
                    String titleError = Messages.get("collaboration.title.error.enter.name.for.collaboration");
                    JOptionPane.showMessageDialog(list, message, titleError, JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        else if(model.isUserMaster())
        {
            if(user.isCollaborating())
            {
                message = MessageFormat.format(Messages.get("collaboration.dialog.user.has.been.invited"), user.getUsername());
                JOptionPane.showMessageDialog(list, message);
            }
        }
        else name = null;

        // Ends here when the entered name was blank or the local user is not master of an existing
        // collaboration. With an existing name, setToMaster stays false.
        if(name == null || "".equals(name)) return;

        try { session.invite(name, user, setToMaster); }
        catch (Exception e) { log.error("", e); }
    }
}
