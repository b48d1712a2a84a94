package com.quatetix.mscope.viewer.component.collaboration.model;

import java.util.Observer;

import javax.swing.AbstractListModel;

/**
 * A list shown by the collaboration panel that follows a collaboration model: a subclass gives the elements and
 * decides in {@link #update} which model events refresh the list.
 */
public abstract class AbstractGenericCollaborationListModel extends AbstractListModel<Object> implements Observer {

    private static final long serialVersionUID = 1L;

    private CollaborationModel collaborationModel;

    /**
     * Follows another collaboration model (none for null).
     */
    public void setCollaborationModel(CollaborationModel model) {
        if (collaborationModel != null) {
            collaborationModel.deleteObserver(this);
        }
        collaborationModel = model;
        if (model != null) {
            model.addObserver(this);
        }
    }
}
