/*
 * Asks for a username before joining a collaboration session, then registers the user and starts
 * the session connection. A user already known to the session skips the prompt. Otherwise a dialog
 * asks for a name. Blank or taken names set an error text and a remembered name in static fields
 * and call actionPerformed again, so the next dialog shows the error and the earlier input.
 * Cancelling clears that state and the usernames, and an accepted name is stored on both client
 * and model before registration.
 */
package viewer.display;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class UsernamePromptListener implements ActionListener {
    private static final Logger log = Logger.getLogger(UsernamePromptListener.class);

    private CollaborationController session;
    private JPanel parent;
    /**
     * Static, so the pending error and name are shared by all instances and carry over between the
     * repeated prompts.
     */
    private static String errorMessage;
    private static String pendingName;

    public UsernamePromptListener(CollaborationController session, JPanel parent) {
        this.session = session;
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e) {
        try
        {
            // An exception here is logged and leads to the prompt, as if the user were not in the
            // session.
            boolean inSession = session.getClient().isUserInSession(session.getModel().getSession().getId());
            if (inSession)
            { //don't prompt
                // A known user registers without a custom name, so any earlier one is cleared
                // first.
                session.getClient().setCustomUsername(null);
                session.registerUser(session.getModel().getSession());
                if(!session.isConnected())
                    session.start();
                return;
            }
        }
        catch (Exception ex) { log.error("could not check if user exists in session, will prompt user for name.", ex); }
        String title = Messages.get("viewer.authentication.dialog.title");
        String message = Messages.get("viewer.authentication.dialog.message");
        // The field is filled with a name from a failed try if there is one, else with the last
        // used username, else it is left empty.
        String defaultValue = session.getModel().getLastUsername() == null ? "" : session.getModel().getLastUsername();
        JTextField field = (pendingName == null) ?
                new JTextField(defaultValue) :
                new JTextField(pendingName);
        JLabel label = new JLabel(errorMessage, JLabel.LEFT);
        label.setForeground(Color.red);
        Icon errorIcon = loadIcon("/images/error.png");
        label.setIcon(errorIcon);
        // Include the error label only when there is an error message
        Object[] options = errorMessage == null ? new Object[]{ message, field } : new Object[]{ message, field, label };
        JOptionPane optionPane = new JOptionPane(options,
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION, loadIcon("/images/online_32x32.png"));
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setVisible(true);
        Integer buttonValue = (Integer) optionPane.getValue();

        // Closing the dialog yields null and counts as cancel.
        if(buttonValue == null || buttonValue == JOptionPane.CANCEL_OPTION){
            errorMessage =null; // no longer pending an error message
            pendingName = null; // no longer pending a user-specified session name
            session.getModel().setUsername(null);
            session.getClient().setCustomUsername(null);
            return;
        }
        String name = field.getText();
        try
        {
            // Only this check trims; an accepted name is stored as typed, spaces included.
            if(name == null || "".equals(name.trim()))
            {
                errorMessage = Messages.get("viewer.authentication.dialog.invalid");
                pendingName = "";
                // Shows a fresh dialog. Each retry adds a nested call, including another
                // in-session check, until the user cancels or succeeds.
                actionPerformed(e);
            }
            else if(!session.isUsernameAvailable(name, session.getModel().getSession())) //name is taken, try again then...
            {
                errorMessage = Messages.get("viewer.authentication.dialog.duplicate");
                pendingName = name;
                // The taken name is kept so the user can edit it.
                actionPerformed(e);
            }
            else
            {
                errorMessage =null;
                pendingName = null;
                session.getClient().setCustomUsername(name);
                session.getModel().setCustomUsername(name);
                session.registerUser(session.getModel().getSession());
                // The connection is started only if it is not already connected.
                if(!session.isConnected()) session.start();
            }
        }
        catch (Exception ex) { log.error("could not validate user uniqueness!", ex); }
    }

    private ImageIcon loadIcon(String iconFilePath) {
        // A leading slash resolves the path from the classpath root.
        URL imgUrl = getClass().getResource(iconFilePath);
        return new ImageIcon(imgUrl);
    }

}
