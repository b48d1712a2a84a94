package com.quatetix.mscope.viewer.component.collaboration.view;

import viewer.display.Messages;

import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationUser;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a collaborator in the user list: its name (in bold for the leader of the collaboration, marked for the
 * user of this viewer), the collaboration it takes part in, and greyed while it disconnects.
 */
public class CollaboratorCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    private final CollaborationModel model;

    /**
     * @param model the collaboration model (leader and own name)
     */
    public CollaboratorCellRenderer(CollaborationModel model) {
        this.model = model;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof CollaborationUser) {
            CollaborationUser user = (CollaborationUser) value;
            setText(describe(user));
            setToolTipText(getText());
            boolean master = user.getUsername() != null && user.getUsername().equals(model.getMaster());
            setFont(getFont().deriveFont(master ? Font.BOLD : Font.PLAIN));
            if (user.isDisconnecting() && !isSelected) {
                setForeground(Color.GRAY);
            }
        }
        return this;
    }

    private String describe(CollaborationUser user) {
        StringBuilder text = new StringBuilder(String.valueOf(user.getUsername()));
        if (user.getUsername() != null && user.getUsername().equals(model.getUsername())) {
            text.append(" (").append(Messages.get("collaboration.label.user.self")).append(')');
        }
        if (user.isCollaborating() && user.getCollaborationIdentifier() != null) {
            text.append(" - ").append(user.getCollaborationIdentifier());
        }
        return text.toString();
    }
}
