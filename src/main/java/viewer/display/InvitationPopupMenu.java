/*
 * Builds the accept and reject popup for the invitation list and keeps the items' enabled state
 * matching whether the model holds any invitations.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;

import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu to accept or reject an invitation
 *
 */
public class InvitationPopupMenu extends UserListPopupHandler {
    private ActionListener acceptListener;

    public InvitationPopupMenu(CollaborationController session, CollaborationModel model, JList list, ActionListener acceptListener) {
        super(session, model, list );
        this.acceptListener = acceptListener;
    }

    /** Enables/Disables all menu items */
    public void setActionsEnabled( boolean enabled) {
        // The menu is rebuilt from scratch on each call, so items and their listeners do not pile
        // up across showings.
        getMenu().removeAll();
        JMenuItem item;
        item = new JMenuItem( Messages.get("collaboration.menu.accept"));
        item.addActionListener(acceptListener);
        item.setEnabled( enabled);
        getMenu().add( item);
        item = new JMenuItem( Messages.get("collaboration.menu.reject"));
        // A new reject listener is made on each rebuild; it acts on the list's selected entry.
        item.addActionListener( new RejectInvitationListener( getSession(), getList()));
        item.setEnabled( enabled);
        getMenu().add( item);

        getMenu().setBorderPainted(true);
        // Fixes the width at 190 px and keeps the current height.
        getMenu().setSize(190, getMenu().getHeight());


    }

    @Override
    public void update(Observable observable, Object o) {
        boolean enabled = canInvite(getModel());
        JPopupMenu menu = getMenu();
        // Only a showing menu is rebuilt here. A hidden one is brought up to date by the base
        // class just before it next appears.
        if(menu != null && menu.isVisible())
            setActionsEnabled( enabled);
    }

    @Override
    protected boolean canInvite(CollaborationModel model) {
        // False for a null model, a null invitation list or an empty one.
        return (model != null && model.getInvitations() != null && model.getInvitations().size() > 0);
    }

}
