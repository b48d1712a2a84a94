/*
 * Button handler that queues the controller's go-offline reset and logs an error if queuing fails.
 */
package viewer.display;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class GoOfflineListener implements ActionListener {
    private static final Logger log = Logger.getLogger(GoOfflineListener.class);
    private CollaborationController controller;

    public GoOfflineListener(CollaborationController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            controller.goOffline();
        }
        catch (Exception ex) {
            // Errors from the reset itself arise later on the update queue, not here.
            log.error("Could not unregister user to go offline.", ex);
        }
    }
}
