package com.quatetix.mscope.viewer.component.collaboration.model;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;
import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationUser;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

/**
 * The list of the collaborators shown by the collaboration panel: a subclass says which users are listed; the
 * list is refreshed when the users of the collaboration model change.
 */
public abstract class AbstractCollaboratorListModel extends AbstractListModel<CollaborationUser> implements Observer {

    private static final long serialVersionUID = 1L;

    /**
     * @param model the collaboration model whose user changes refresh the list
     */
    protected AbstractCollaboratorListModel(CollaborationModel model) {
        if (model != null) {
            model.addObserver(this);
        }
    }

    /**
     * @return the users to list
     */
    protected abstract List<CollaborationUser> getCollaborators();

    @Override
    public int getSize() {
        return getCollaborators().size();
    }

    @Override
    public CollaborationUser getElementAt(int index) {
        List<CollaborationUser> users = getCollaborators();
        return index >= 0 && index < users.size() ? users.get(index) : null;
    }

    @Override
    public void update(Observable observable, Object event) {
        if (event instanceof ModelEvent && !"USER_LIST".equals(((ModelEvent) event).getType())
            && !"STATE".equals(((ModelEvent) event).getType())) {
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireContentsChanged(AbstractCollaboratorListModel.this, 0, Math.max(0, getSize() - 1));
            }
        });
    }
}
