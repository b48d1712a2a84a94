/*
 * Lets a guest request a resend of the collaboration state; clicks by non-guests do nothing and
 * failures are only logged.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class RefreshListener implements ActionListener {
    private static final Logger log = Logger.getLogger(RefreshListener.class);
    private CollaborationController controller;
    private CollaborationModel model;

    public RefreshListener(CollaborationModel model, CollaborationController controller) {
        super();
        this.model = model;
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (model.isGuest()) {
            try {
                // syncState queues a state send carrying the local username as the master
                // argument.
                controller.syncState();
            }
            catch (Exception ex) {
                log.error("", ex);
            }
        }
    }

}
