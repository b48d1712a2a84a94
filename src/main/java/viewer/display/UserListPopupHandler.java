/*
 * Base for popup menus shown over a selected list entry. The constructor registers this handler as
 * an observer of the model and puts a mouse listener on the list that opens the menu on the
 * platform's popup trigger. It also hooks the menu so that, just before it appears, the subclass's
 * canInvite result is passed to setActionsEnabled. Subclasses supply those two methods and react
 * to model notifications through update.
 */
package viewer.display;

import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observer;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Shows a popup menu for the selected entry of a list
 *
 */
public abstract class UserListPopupHandler implements Observer {

    // Core components
    private final CollaborationController session;
    /**
     * Changed only through setModel, so the observer registration follows the current model.
     */
    private CollaborationModel model;
    private JList list;
    private JPopupMenu menu;

    /** Enables/Disables all menu items */
    public abstract void setActionsEnabled( boolean enabled);

    protected UserListPopupHandler(CollaborationController session, CollaborationModel model, JList list) {
        this.session = session;
        setModel(model);
        setList(list);
        setMenu(new JPopupMenu());
    }

    public void attachTo( final Component component) {
        component.addMouseListener( new PopupTriggerListener());
    }

    /**
     * @return true if the menu actions are to be enabled for the given model
     */
    protected abstract boolean canInvite(CollaborationModel model);

    class PopupTriggerListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            showPopupIfTriggered(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopupIfTriggered(e);
        }

        private void showPopupIfTriggered(MouseEvent e) {
            // The trigger is checked on both press and release because platforms raise it on
            // different events. No menu opens without a selected entry.
            if (e.isPopupTrigger() && (getList().getSelectedIndex() != -1))
                getMenu().show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public CollaborationController getSession() {
        return session;
    }

    public CollaborationModel getModel() {
        return model;
    }

    public void setModel(CollaborationModel model) {
        // Unregisters from the old model before registering with the new one; null is allowed on
        // either side.
        if(this.model != null) this.model.deleteObserver(this);
        this.model = model;
        if(this.model != null) this.model.addObserver(this);
    }

    public JList getList() {
        return list;
    }

    public void setList(JList list) {
        this.list = list;
        // Each call adds a new trigger listener to the given list.
        attachTo( list);
    }

    public JPopupMenu getMenu() {
        return menu;
    }

    public void setMenu(JPopupMenu menu) {
        this.menu = menu;
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Enabled items are recomputed on every opening, so a menu shown after a model
                // change reflects that change.
                setActionsEnabled( canInvite( getModel()));
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
            public void popupMenuCanceled(PopupMenuEvent e) {}
        });
    }
}
