/*
 * Asks the user to confirm leaving the collaboration and, on Yes, queues a disconnect through the
 * controller, logging any failure to queue it.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;
import com.quatetix.mscope.viewer.component.collaboration.view.CollaborationPanelView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class DisconnectListener implements ActionListener {
    private static final Logger log = Logger.getLogger(DisconnectListener.class);
    private CollaborationController controller;
    private CollaborationPanelView panel;
    private CollaborationModel model;

    public DisconnectListener(CollaborationController controller, CollaborationPanelView panel, CollaborationModel model) {
        super();
        this.controller = controller;
        this.panel = panel;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String message;
        // The master gets a different warning, chosen by comparing user and master names ignoring
        // case; a participant's message includes the collaboration name.
        if (model.getUsername().equalsIgnoreCase(model.getMaster())) {
            message = Messages.get("collaboration.dialog.text.disconnect.master");
        }
        else {
            message = Messages.get("collaboration.dialog.text.disconnect.slave", model.getCollaborationName());
        }

        String title = Messages.get("collaboration.dialog.title.disconnect");
        int pressed = JOptionPane.showConfirmDialog(panel.getCollaborationPanel(), message, title, JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, leaves the collaboration
        // untouched; disconnect only queues the request.
        if (pressed == JOptionPane.YES_OPTION) {
            try {
                controller.disconnect();
            }
            catch (Exception ex) {
                log.error("", ex);
            }
        }
    }
}
