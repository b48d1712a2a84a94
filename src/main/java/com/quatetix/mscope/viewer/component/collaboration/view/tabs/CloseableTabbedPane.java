package com.quatetix.mscope.viewer.component.collaboration.view.tabs;

import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;
import com.quatetix.mscope.viewer.component.collaboration.view.CollaborationPanelView;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The chat tabs of the collaboration panel: each tab but the first (the chat with everybody) has a close button,
 * which removes the chat of an ended collaboration from the panel. The chat of the current collaboration stays.
 */
public class CloseableTabbedPane extends JTabbedPane {

    private static final long serialVersionUID = 1L;

    /** The prefix of the keys of the collaboration chats in the panel. */
    private static final String SESSION_PREFIX = "collaboration-session-";

    private final CollaborationModel model;
    private final CollaborationPanelView panel;

    /**
     * @param tabPlacement where the tabs are ({@link JTabbedPane#TOP} ...)
     * @param tabLayoutPolicy how tabs that do not fit are laid out
     * @param model the collaboration model
     * @param panel the panel that keeps the chats
     */
    public CloseableTabbedPane(int tabPlacement, int tabLayoutPolicy, CollaborationModel model,
                               CollaborationPanelView panel) {
        super(tabPlacement, tabLayoutPolicy);
        this.model = model;
        this.panel = panel;
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, icon, component, tip, index);
        if (getTabCount() > 1) {
            setTabComponentAt(index, createTabHeader(title, component));
        }
    }

    private Component createTabHeader(final String title, final Component content) {
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        header.setOpaque(false);
        header.add(new JLabel(title));
        JButton close = new JButton("x");
        close.setMargin(new Insets(0, 2, 0, 2));
        close.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        close.setContentAreaFilled(false);
        close.setFocusable(false);
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeTab(title, content);
            }
        });
        header.add(close);
        return header;
    }

    /**
     * Removes the chat tab, unless it is the chat of the current collaboration.
     */
    void closeTab(String title, Component content) {
        String key = SESSION_PREFIX + title + (model.getUsername() == null ? model.getCustomUsername() : model.getUsername());
        boolean current = model.hasCollaboration() && title.equals(model.getCollaborationName());
        int index = indexOfComponent(content);
        if (current || index <= 0) {
            return;
        }
        removeTabAt(index);
        panel.removeChatTab(key);
    }
}
