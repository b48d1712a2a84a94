/*
 * Builds a Swing sidebar panel for collaboration: a username label with go-online and go-offline
 * buttons, the session name with take-control and disconnect buttons, a collaborator list, an
 * invitation list and a tabbed chat area. The view observes a CollaborationModel, and every
 * notification runs updateView on the event dispatch thread. updateView sets button and panel
 * visibility from the model, creates a chat tab the first time a session is seen, then appends to
 * the public or session tab any chat messages newer than timestamps the model stores. Chat tabs
 * live in a synchronized map keyed by "collaboration.chat.all" or by "collaboration-session-" plus
 * collaboration name plus user name. User actions go to listener objects built with the shared
 * controller.
 */
package com.quatetix.mscope.viewer.component.collaboration.view;

import viewer.display.AcceptInviteListener;
import viewer.display.ChatKeyListener;
import viewer.display.ChatPanelControl;
import viewer.display.ChatSendListener;
import viewer.display.CollaborationController;
import viewer.display.CollaborationUserListener;
import viewer.display.DisconnectListener;
import viewer.display.GoOfflineListener;
import viewer.display.InvitationPopupMenu;
import viewer.display.Messages;
import viewer.display.RefreshListener;
import viewer.display.UsernamePromptListener;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;
import com.quatetix.mscope.media.comm.client.service.collaboration.data.ChatMessage;
import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationUser;
import com.quatetix.mscope.viewer.component.collaboration.model.AbstractCollaboratorListModel;
import com.quatetix.mscope.viewer.component.collaboration.model.AbstractGenericCollaborationListModel;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;
import com.quatetix.mscope.viewer.component.collaboration.view.tabs.CloseableTabbedPane;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

/**
 * Sidebar view that renders CollaborationModel state and forwards clicks to
 * CollaborationController through the listener classes; as an Observer it refreshes itself
 * whenever the model notifies.
 */
public class CollaborationPanelView extends JPanel implements SidebarComponent, Observer {

    /**
     * Renders message send times as 24-hour hours:minutes:seconds in front of each chat entry.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final Logger logger = Logger.getLogger(CollaborationPanelView.class);

    private CollaborationModel collaborationModel;
    private CollaborationController controller;

    private JPanel collaborationPanel;

    private AbstractButton disconnectButton;
    private AbstractButton masterButton;
    private AbstractButton onlineButton;
    private AbstractButton offlineButton;

    private JPanel invitationPanel;
    private JComponent disconnectPanel;

    private JLabel collaborationNameText;

    private CloseableTabbedPane tabbedChatPane;
    private JLabel usernameLabel;

    /**
     * Chat tabs by key: the public tab under "collaboration.chat.all" and session tabs under
     * "collaboration-session-" plus session key. Entries are added here but are never removed by
     * updateView, so a key that exists once is reused on later refreshes.
     */
    private final Map<String, ChatPanelControl> chatTabs = Collections.synchronizedMap(new HashMap<String, ChatPanelControl>());

    /**
     * The model is stored and observed before initUi runs, because initUi reads it for list
     * models, listeners and initial button state. Off the event dispatch thread the UI build is
     * deferred, so the fields may still be null when the constructor returns.
     */
    public CollaborationPanelView(final CollaborationController controller, final CollaborationModel collaborationModel) {
        this.controller = controller;
        this.setCollaborationModel(collaborationModel);
        this.initUi();
    }

    private void initUi() {

        // Swing components must be built on the event dispatch thread; from any other thread the
        // whole method is re-posted there and this call returns without building anything.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    initUi();
                }
            });
            return;
        }

        setLayout(new BorderLayout());

        // The collaborator list is empty while the model is null, read-only or has no users, so a
        // read-only viewer sees no collaborators.
        JList userList = new JList(new AbstractCollaboratorListModel(getCollaborationModel()) {
            @Override
            protected List<CollaborationUser> getCollaborators() {
                final CollaborationModel currentModel = CollaborationPanelView.this.getCollaborationModel();
                if (currentModel != null && !currentModel.isReadOnly() && currentModel.hasUsers()) {
                    return currentModel.getUsers();
                } else {
                    return Collections.emptyList();
                }
            }
        });
        userList.setCellRenderer(new CollaboratorCellRenderer(collaborationModel));
        userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final CollaborationUserListener userListener = new CollaborationUserListener(controller, collaborationModel, userList);
        userList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // A double click acts like choosing "invite" for the clicked user, handled by the
                // same CollaborationUserListener that owns the list selection.
                if (event.getClickCount() == 2) {
                    userListener.actionPerformed(new ActionEvent(event.getSource(), 0, "invite"));
                }
            }
        });

        // Invitation list model: getSize reports 0 when the model is null, has no invitation list,
        // or is read-only, which also hides every row from getElementAt.
        final AbstractGenericCollaborationListModel invitationModel = new AbstractGenericCollaborationListModel() {
            @Override
            public int getSize() {
                if (getCollaborationModel() != null && getCollaborationModel().getInvitations() != null && !CollaborationPanelView.this.getCollaborationModel().isReadOnly()) {
                    return getCollaborationModel().getInvitations().size();
                } else {
                    return 0;
                }
            }

            @Override
            public Object getElementAt(final int index) {
                // Only called for indexes below getSize, so the null and read-only checks there
                // already hold.
                return getCollaborationModel().getInvitations().get(index);
            }

            @Override
            public void update(final Observable o, final Object arg) {
                // Only INVITATIONS events refresh the list; the argument is cast to ModelEvent, so
                // every notification this model receives must carry one.
                if ("INVITATIONS".equals(((ModelEvent) arg).getType())) {
                    this.fireContentsChanged(this, 0, this.getSize());
                }
            }
        };
        invitationModel.setCollaborationModel(collaborationModel);
        JList invitationList = new JList(invitationModel) {
            @Override
            public String getToolTipText(final MouseEvent me) {
                // locationToIndex gives -1 for an empty list, which means no tooltip; otherwise
                // the tooltip is the invitation entry under the pointer, cast to String, so
                // invitation entries must be strings.
                final int index = this.locationToIndex(me.getPoint());
                if (-1 < index) {
                    return (String) this.getModel().getElementAt(index);
                } else {
                    return null;
                }
            }
        };
        invitationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The same AcceptInviteListener serves both the double click below and the popup menu, so
        // accept behaviour is identical from either path.
        final AcceptInviteListener acceptListener = new AcceptInviteListener(controller, invitationList);
        invitationList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                if (event.getClickCount() == 2) {
                    ((ActionListener) acceptListener).actionPerformed(new ActionEvent(event.getSource(), 0, "accept"));
                }
            }
        });
        // The popup menu object is not stored; it receives the invitation list and the accept
        // listener when built.
        new InvitationPopupMenu(controller, collaborationModel, invitationList, acceptListener);

        collaborationPanel = new JPanel();
        collaborationPanel.setLayout(new BoxLayout(collaborationPanel, BoxLayout.Y_AXIS));

        collaborationNameText = new JLabel("");
        collaborationNameText.setAlignmentX(Component.LEFT_ALIGNMENT);
        collaborationNameText.setBorder(new EmptyBorder(0, 0, 3, 0));

        // Holds the session name and the take-control/disconnect row; updateView shows it only
        // while a collaboration is active.
        disconnectPanel = new JPanel();
        disconnectPanel.setLayout(new BoxLayout(disconnectPanel, BoxLayout.Y_AXIS));
        disconnectPanel.setBorder(new EmptyBorder(3, 0, 3, 0));

        disconnectPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        usernameLabel = new JLabel();
        buttonPanel.add(usernameLabel);

        // The button panel is handed to the username prompt listener along with the controller.
        onlineButton = configureOnlineButton(new JButton(), buttonPanel);
        buttonPanel.add(onlineButton);

        offlineButton = configureOfflineButton(new JButton());
        buttonPanel.add(offlineButton);

        // The disconnect button is not placed in buttonPanel; it sits at the east side of
        // masterPanel, opposite the take-control button.
        disconnectButton = configureDisconnectButton(new JButton());

        // Initial visibility and enablement use the same rules updateView applies later: shown
        // when a collaboration exists, enabled only for a guest whose model is dirty.
        masterButton = new JButton(Messages.get("collaboration.button.take.control"));
        masterButton.addActionListener(new RefreshListener(collaborationModel, controller));
        masterButton.setVisible(collaborationModel.hasCollaboration());
        masterButton.setEnabled(collaborationModel.isGuest() && collaborationModel.isDirty());

        JPanel masterPanel = new JPanel(new BorderLayout());
        masterPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        masterPanel.add(masterButton, BorderLayout.WEST);
        masterPanel.add(disconnectButton, BorderLayout.EAST);

        disconnectPanel.add(collaborationNameText);
        disconnectPanel.add(masterPanel);

        collaborationPanel.add(buttonPanel);
        collaborationPanel.add(disconnectPanel);

        JPanel usersPanel = new JPanel();
        usersPanel.setLayout(new BoxLayout(usersPanel, BoxLayout.Y_AXIS));
        usersPanel.setBorder(new EmptyBorder(3, 0, 3, 0));

        usersPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        final JLabel usersLabel = new JLabel(Messages.get("collaboration.label.users.title"), JLabel.LEFT);
        // Section titles are bold at 90 percent of the panel font size, for example 12 point
        // becomes 10.8 point.
        usersLabel.setFont(getFont().deriveFont(Font.BOLD, getFont().getSize() * 0.9f));
        usersLabel.setAlignmentX(LEFT_ALIGNMENT);
        usersPanel.add(usersLabel);

        final JScrollPane userPane = new JScrollPane();
        // and add the list component
        userPane.setViewportView(userList);
        userPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        userPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        userPane.setAlignmentX(LEFT_ALIGNMENT);
        usersPanel.add(userPane);
        collaborationPanel.add(usersPanel);

        invitationPanel = new JPanel();
        invitationPanel.setLayout(new BoxLayout(invitationPanel, BoxLayout.Y_AXIS));
        invitationPanel.setBorder(new EmptyBorder(3, 0, 3, 0));

        invitationPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        final JLabel invitationsLabel = new JLabel(Messages.get("collaboration.label.invitations.title"),
                JLabel.LEFT);
        invitationsLabel.setFont(getFont().deriveFont(Font.BOLD, getFont().getSize() * 0.9f));
        invitationsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        invitationPanel.add(invitationsLabel);
        final JScrollPane invitationPane = new JScrollPane(invitationList);
        invitationPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        invitationPanel.add(invitationPane);
        collaborationPanel.add(invitationPanel);

        // The public tab is created and registered before updateView runs, because
        // updateChatMessages and setGeneralChatEnabled look it up under "collaboration.chat.all"
        // without a null check.
        final ChatPanelControl allChat = createChatTab(true, true);
        chatTabs.put("collaboration.chat.all", allChat);
        // The tabbed pane receives the model and this view, as well as top placement with
        // scrolling tabs.
        tabbedChatPane = new CloseableTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT, collaborationModel, this);
        tabbedChatPane.addTab(Messages.get("viewer.chat.tab.all"), null, allChat.getPanel(), Messages.get("viewer.chat.tab.all"));
        tabbedChatPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        collaborationPanel.add(tabbedChatPane);

        this.add(collaborationPanel, BorderLayout.NORTH);

        // Brings all buttons, panels and chat tabs in line with the model's current state once the
        // widgets exist.
        this.updateView();
    }

    /**
     * Every notification triggers a full refresh whatever its argument; the invitation list model
     * filters events separately.
     */
    @Override
    public void update(final Observable observable, final Object o) {
        this.updateView();
    }

    /**
     * Recomputes visibility and enablement from the model, creates or re-enables the current
     * session's chat tab, then appends new chat messages. Returns early when no model is set, for
     * example after destroy.
     */
    private void updateView() {

        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
            return;
        }

        // The field is read once into a local so every check below sees the same model instance.
        CollaborationModel model = collaborationModel;
        if (model == null) {
            return;
        }

        // One flag drives the take-control button, the disconnect button, the disconnect panel,
        // the session name and the invitation panel.
        final boolean collaborationActive = model.hasCollaboration();

        masterButton.setEnabled(model.isGuest() && model.isDirty());
        disconnectButton.setEnabled(collaborationActive);
        masterButton.setVisible(collaborationActive);
        disconnectButton.setVisible(collaborationActive);
        disconnectPanel.setVisible(collaborationActive);

        // A null username means offline: only the go-online button is shown, and it is enabled
        // unless the model is read-only; once a username exists the go-offline button replaces it
        // under the same read-only rule.
        onlineButton.setEnabled(model.getUsername() == null && !model.isReadOnly());
        onlineButton.setVisible(model.getUsername() == null);
        offlineButton.setEnabled(model.getUsername() != null && !model.isReadOnly());
        offlineButton.setVisible(model.getUsername() != null);

        if (collaborationNameText == null) {
            collaborationNameText = new JLabel("");
        }
        if (collaborationActive) {
            collaborationNameText.setText(Messages.get("collaboration.label.name.title") + ": " + model.getCollaborationName());
            // Session key is collaboration name plus user name, falling back to the custom
            // username when the user name is null; for name "Review" and user "ann" the tab key
            // becomes "collaboration-session-Reviewann".
            final String collaborationSessionKey = model.getCollaborationName() + (model.getUsername() == null ? model.getCustomUsername()
                    : model.getUsername());
            final String tabKey = "collaboration-session-" + collaborationSessionKey;
            final boolean sessionExist = this.chatTabs.get(tabKey) != null;
            // The first refresh for a session adds a private tab without the public warning; later
            // refreshes only re-enable the existing tab, so each key gets at most one tab.
            if (!sessionExist) {
                final ChatPanelControl chatPane = createChatTab(false, false);
                this.chatTabs.put(tabKey, chatPane);
                tabbedChatPane.addTab(model.getCollaborationName(), null, chatPane.getPanel(), model.getCollaborationName());
            }
            else {
                final ChatPanelControl chatPane = this.chatTabs.get(tabKey);
                chatPane.enable();
                this.chatTabs.put(tabKey, chatPane);
            }
        }
        else {
            collaborationNameText.setText("");
        }
        // Invitations are shown only while no collaboration is active and at least one invitation
        // is pending; an empty or null list hides the panel.
        final boolean invitations = !collaborationActive && model.getInvitations() != null && model.getInvitations().size() > 0;
        invitationPanel.setVisible(invitations);

        // Runs after the session tab is created so messages for a session that just started land
        // in its tab in the same pass.
        this.updateChatMessages();

        // Clearing the preferred size lets the layout recompute it from children whose visibility
        // just changed.
        setPreferredSize(null);
    }

    /**
     * The disconnect button starts disabled and hidden; updateView shows it once the model reports
     * an active collaboration.
     */
    private JButton configureDisconnectButton(final JButton disconnectButton) {
        disconnectButton.addActionListener(new DisconnectListener(controller, this, collaborationModel));
        disconnectButton.setText(Messages.get("collaboration.button.disconnect"));
        disconnectButton.setEnabled(false);
        disconnectButton.setVisible(false);
        return disconnectButton;
    }

    /**
     * The go-online button starts enabled and visible, matching the offline state before the first
     * updateView.
     */
    private JButton configureOnlineButton(final JButton onlineButton, final JPanel buttonPanel) {

        onlineButton.addActionListener(new UsernamePromptListener(controller, buttonPanel));
        onlineButton.setText(Messages.get("viewer.action.go.online"));
        onlineButton.setEnabled(true);
        onlineButton.setVisible(true);

        return onlineButton;
    }

    /**
     * The go-offline button starts hidden and disabled until a username exists.
     */
    private JButton configureOfflineButton(final JButton offlineButton) {

        offlineButton.addActionListener(new GoOfflineListener(controller));
        offlineButton.setText(Messages.get("viewer.action.go.offline"));
        offlineButton.setEnabled(false);
        offlineButton.setVisible(false);

        return offlineButton;
    }


    public CollaborationModel getCollaborationModel() {
        return collaborationModel;
    }

    /**
     * Moves the observer registration from the old model to the new one; passing null leaves the
     * view unobserved. The list models read the model through getCollaborationModel, but the cell
     * renderer and listeners built in initUi keep the instance given at that time.
     */
    public void setCollaborationModel(CollaborationModel collaborationModel) {

        if (this.collaborationModel != null) {
            this.collaborationModel.deleteObserver(this);
        }

        this.collaborationModel = collaborationModel;

        if (this.collaborationModel != null) {
            this.collaborationModel.addObserver(this);
        }
    }

    public JPanel getCollaborationPanel() {
        return collaborationPanel;
    }

    public void setCollaborationPanel(final JPanel collaborationPanel) {
        this.collaborationPanel = collaborationPanel;
    }

    /**
     * Stops observing the model and drops the panel reference; later updateView and
     * updateChatMessages calls return early because the model is null.
     */
    @Override
    public void destroy() {
        setCollaborationModel((CollaborationModel) null);
        setCollaborationPanel((JPanel) null);
    }

    /**
     * Builds one chat tab: a read-only history pane over a wrapped input area in a split pane,
     * with a send button below. publicAccess picks the key prefix the send listeners use, and
     * showWarning adds a grey warning line with an eye icon at the top of the history.
     */
    private ChatPanelControl createChatTab(final boolean publicAccess, final boolean showWarning) {
        final JTextPane chatPane = new JTextPane();
        chatPane.setEditable(false);

        if (showWarning) {
            //show warning message for public chat
            final Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
            final StyledDocument doc = chatPane.getStyledDocument();
            final Style regular = doc.addStyle("regular", defaultStyle);
            StyleConstants.setForeground(regular, Color.GRAY);

            String publicWarning = " " + Messages.get("viewer.chat.public.warning");
            try {
                // The icon goes in at the caret, which is at position 0 in the new pane, and the
                // warning text is then appended after it with two line breaks.
                chatPane.insertIcon(this.loadIcon("/images/control/eye_small.png"));
                doc.insertString(doc.getLength(), publicWarning + "\n\n", regular);
            } catch (BadLocationException ex) {
                if (logger.isDebugEnabled()) {
                    logger.debug("could not insert warning message in the public tab ...", ex);
                }
            }
        }


        final JScrollPane chatScrollPane = new JScrollPane(chatPane,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // History defaults to 200 by 200 pixels and the input area to 200 by 80; the split pane
        // starts from these sizes.
        final Dimension dim = new Dimension(200, 200);

        chatScrollPane.setPreferredSize(dim);
        chatScrollPane.setAutoscrolls(true);

        final JTextArea textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        final JScrollPane textScrollPane = new JScrollPane(textArea,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        textScrollPane.setPreferredSize(new Dimension(200, 80));

        // The public tab passes an empty key and session tabs pass the "collaboration-session-"
        // prefix to both the Enter-key listener and the send button listener.
        final String tabKey = publicAccess ? "" : "collaboration-session-";
        final ChatKeyListener chatKeyListener = new ChatKeyListener(controller, textArea, tabKey);
        textArea.addKeyListener(chatKeyListener);

        final JPanel textPanel = new JPanel();
        textPanel.setLayout(new BorderLayout());
        final JButton sendButton = new JButton(Messages.get("viewer.chat.action.send"));
        final ChatSendListener chatSendListener = new ChatSendListener(controller, textArea, tabKey);
        sendButton.addActionListener(chatSendListener);
        textPanel.add(sendButton, BorderLayout.EAST);
        textPanel.setPreferredSize(new Dimension(200, 20));
        textPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        textPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        JSplitPane chatSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, chatScrollPane, textScrollPane);
        chatSplitPane.setOneTouchExpandable(true);
        // A resize weight of 0.8 gives most extra height to the history: with 100 extra pixels, 80
        // go to the history and 20 to the input area.
        chatSplitPane.setResizeWeight(0.8);

        final JPanel chatPanel = new JPanel();
        chatPanel.setLayout(new BoxLayout(chatPanel, BoxLayout.Y_AXIS));
        chatPanel.setOpaque(true);
        chatPanel.add(chatSplitPane);
        chatPanel.add(textPanel);
        chatPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        // ChatPanelControl bundles the history pane, the outer panel, the input area and the send
        // button so later code can enable, disable and write to the tab.
        final ChatPanelControl result = new ChatPanelControl(chatPane, chatPanel, textArea, sendButton);
        return result;
    }

    /**
     * Refreshes the username label, appends new chat messages to the public and current session
     * tabs, then sets which tabs are enabled; the public tab is enabled only while the user is
     * online.
     */
    private void updateChatMessages() {

        CollaborationModel model = collaborationModel;
        if (model == null) {
            return;
        }
        // The label shows the last username followed by a space, with an offline or online icon
        // depending on whether a username is set.
        final String readableUsername = model.getLastUsername() + " ";
        final ImageIcon icon = (model.getUsername() == null) ? loadIcon("/images/user-offline.gif") : loadIcon("/images/user.gif");
        usernameLabel.setText(readableUsername);
        usernameLabel.setIcon(icon);

        final List<ChatMessage> chatMessages = model.getChatMessages();
        if (chatMessages != null) {
            final Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
            final JTextPane allTextPane = this.chatTabs.get("collaboration.chat.all").getPane();
            StyledDocument allDoc = allTextPane.getStyledDocument();
            // Starts as a detached document so styles can be added even without a session tab;
            // messages are only written into it when the session tab exists and it has been
            // replaced by that tab's document.
            StyledDocument sessionDoc = new DefaultStyledDocument();
            final String collaborationName = model.getCollaborationName();
            final String userName = model.getUsername();
            // Unlike updateView, an empty collaboration name counts as "", and an empty user name
            // (not just null) falls back to the custom username.
            final String collaborationSessionKey = (TextUtils.isEmpty(collaborationName) ? "" : collaborationName) + (TextUtils.isEmpty(userName) ? model.getCustomUsername() : userName);
            final boolean chatSessionExist = this.chatTabs.containsKey("collaboration-session-" + collaborationSessionKey);
            if (chatSessionExist) {
                JTextPane sessionTextPane = this.chatTabs.get("collaboration-session-" + collaborationSessionKey).getPane();
                sessionDoc = sessionTextPane.getStyledDocument();
            }

            final Style allChatStyle = allDoc.addStyle("regular", defaultStyle);
            final Style allUserStyle = sessionDoc.addStyle("bold", allChatStyle);
            StyleConstants.setBold(allUserStyle, true);
            final Style chatStyle = sessionDoc.addStyle("regular", defaultStyle);
            final Style userStyle = sessionDoc.addStyle("bold", chatStyle);
            StyleConstants.setBold(userStyle, true);

            // Send times of the last message appended to each tab in this pass; 0 means nothing
            // was appended, and the stored model timestamps are then left unchanged.
            long allLatestMsgTime = 0l;
            long sessionLatestMsgTime = 0l;
            for (final ChatMessage message : chatMessages) {

                try {
                    // Send times are in nanoseconds; dividing by one million gives milliseconds
                    // for Date, for example 5,000,000,000 ns becomes 5,000 ms.
                    final String readableTime = "(" + timeFormat.format(new Date(message.getTimeSentNano() / 1000000L)) + ") ";
                    // An empty recipient means the public chat; a recipient starting with
                    // "collaboration-session-" means a session message.
                    final boolean isAll = TextUtils.isEmpty(message.getToUser());
                    final boolean isSession = message.getToUser().startsWith("collaboration-session-");
                    // Public messages count as new only when sent after the model's last chat
                    // time, so a repeated refresh does not append the same message twice.
                    final boolean chatAllMsgNew = model.getLastChatTime() < message.getTimeSentNano();
                    if (isAll && chatAllMsgNew) {
                        // making sure the last line is always visible
                        allTextPane.setCaretPosition(allTextPane.getDocument().getLength());
                        allDoc.insertString(allDoc.getLength(), readableTime + message.getFromUser() + ":" + "\n", allUserStyle);
                        allDoc.insertString(allDoc.getLength(), message.getMessage(), allChatStyle);
                        allLatestMsgTime = message.getTimeSentNano();
                    } else if (isSession && chatSessionExist) {
                        // The session tab for a message is found by its recipient plus the current
                        // user name, the same shape as the key built above.
                        final String lastUserNameKey = (model.getUsername() == null ? model.getCustomUsername() : model.getUsername());
                        ChatPanelControl chatPane = this.chatTabs.get(message.getToUser() + lastUserNameKey);
                        // Session messages are compared against the model's last event time, a
                        // separate watermark from the public chat.
                        final boolean chatMsgNew = model.getLastEventTime() < message.getTimeSentNano();

                        if (chatMsgNew && chatPane.isEnabled()) {
                            // Text always goes into the current session document, while the
                            // enabled check above uses the tab matched from the message's
                            // recipient.
                            final JTextPane textPane = this.chatTabs.get("collaboration-session-" + collaborationSessionKey).getPane();
                            // making sure the last line is always visible
                            textPane.setCaretPosition(textPane.getDocument().getLength());
                            sessionDoc.insertString(sessionDoc.getLength(), readableTime + message.getFromUser() + ":" + "\n", userStyle);
                            sessionDoc.insertString(sessionDoc.getLength(), message.getMessage(), chatStyle);
                            sessionLatestMsgTime = message.getTimeSentNano();
                        }
                    }

                } catch (Exception ex) {
                    // A message that fails to format or insert is logged and skipped; the loop
                    // continues with the next message.
                    logger.error("Could not insert chat message: " + message.toString(), ex);
                }
            }
            // Only advanced when something was appended; the stored value is the send time of the
            // last appended message in list order.
            if (allLatestMsgTime != 0) {
                model.setLastChatTime(allLatestMsgTime);
            }
            if (sessionLatestMsgTime != 0) {
                model.setLastEventTime(sessionLatestMsgTime);
            }
        }

        // Tab enablement is recomputed after appending so only the public tab and the current
        // session tab remain usable.
        this.updateChatTabs();

        if (model.getUsername() == null) {
            this.setGeneralChatEnabled(false);
        } else {
            this.setGeneralChatEnabled(true);
        }
        tabbedChatPane.repaint();

    }

    /**
     * Disables every tab except the public tab and the current session tab, whose key is built the
     * same way as in updateView; every other tab stays in the pane in its disabled state.
     */
    private void updateChatTabs() {
        CollaborationModel model = collaborationModel;
        if (model == null) {
            return;
        }
        for (String tabTarget : this.chatTabs.keySet()) {
            ChatPanelControl chatPanel = this.chatTabs.get(tabTarget);
            final String collaborationSessionKey = model.getCollaborationName() + (model.getUsername() == null ? model.getCustomUsername() : model.getUsername());
            final String tabKey = "collaboration-session-" + collaborationSessionKey;
            final boolean disableTab = !tabTarget.equals("collaboration.chat.all")
                    && !tabTarget.equals(tabKey);
            if (disableTab) {
                chatPanel.disable();
            }
            else {
                chatPanel.enable();
            }
            this.chatTabs.put(tabTarget, chatPanel);
        }
    }

    /**
     * Only drops the map entry for the given key; the tab component in tabbedChatPane is not
     * touched here.
     */
    public void removeChatTab(final String userName) {
        this.chatTabs.remove(userName);
    }

    /**
     * Keys are the tab keys used in chatTabs, so the public tab is fetched with
     * "collaboration.chat.all".
     */
    public ChatPanelControl getChatTab(final String userName) {
        return this.chatTabs.get(userName);
    }

    /**
     * The public tab must already be registered, which initUi does before the first refresh.
     */
    public void setGeneralChatEnabled(final boolean enabled) {
        final ChatPanelControl chatPanel = getChatTab("collaboration.chat.all");
        if (enabled) {
            chatPanel.enable();
        } else {
            chatPanel.disable();
        }
        this.chatTabs.put("collaboration.chat.all", chatPanel);
    }

    /**
     * icons
     **/
    public ImageIcon loadIcon(final String path) {
        // The path is resolved through the class's resource lookup; a leading slash makes it
        // relative to the classpath root.
        final URL url = getClass().getResource(path);
        return new ImageIcon(url);
    }

    /**
     * This sidebar component reports itself as not closable.
     */
    @Override
    public boolean isClosable() {
        return false;
    }

    @Override
    public void deactivate() {
        // Nothing to do here

    }

    @Override
    public void activate() {
        // Nothing to do here
    }

    /**
     * The panel itself is the component placed in the sidebar.
     */
    @Override
    public Component getComponent() {
        return this;
    }
}
