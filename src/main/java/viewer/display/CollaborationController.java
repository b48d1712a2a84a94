/*
 * Keeps a local collaboration model in step with a collaboration server and sends local changes
 * back. After start(), a polling thread repeatedly fetches online users, invitations and chat, and
 * a new collaboration id from the server starts a separate fetch thread that follows the shared
 * participation state while the model names a collaboration. Poll results and most outgoing
 * requests (invite, accept, reject, chat, disconnect, state push, reset) go through one update
 * queue, off the caller's thread. The model's updatedAt and createdAt act as cursors so only newer
 * server replies are applied. destroy() removes listeners, stops the queue, threads and timer, and
 * swaps in empty tasks.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.execution.BaseQueuedAction;
import com.quatetix.mscope.common.execution.ExecutionFactory;
import com.quatetix.mscope.common.execution.QueueTask;
import com.quatetix.mscope.common.execution.QueuedAction;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.media.comm.client.service.collaboration.CollaborationApi;
import com.quatetix.mscope.media.comm.client.service.collaboration.CollaborationApiException;
import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationClient;
import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationParticipationState;
import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationState;
import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationSystemState;
import com.quatetix.mscope.media.comm.client.service.collaboration.old.CollaborationUser;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class CollaborationController implements Destroyable {
    private static final Logger log = Logger.getLogger(CollaborationController.class);
    private final Component parent;
    /**
     * Volatile because UI callers and destroy() write it while the polling, fetch and queue
     * threads read it; false makes the poll loop exit after its current pass.
     */
    private volatile boolean connected = false;
    private final CollaborationEvents attachmentSource;
    private final CollaborationModel model;
    private final CollaborationApi api;
    private final CollaborationClient client;
    /**
     * Non-null only while a one-shot throttle timer from scheduleUpdate is pending; the timer
     * listener clears it after firing.
     */
    private Timer refreshTimer;
    /**
     * Wall-clock time of the last successful state push; 0 means nothing has been sent yet, which
     * lets the first change go out at once.
     */
    private long lastSentTime = 0;
    private ActionListener timerListener;
    private final ObservableValue<MediaSetItem> mediaSetHolder;
    private final TaskQueue2 updateQueue = new TaskQueue2(1, "CollaborationUpdate", 5);
    private Thread pollThread = null;

    public CollaborationController(CollaborationModel model, CollaborationApi api, CollaborationClient client, CollaborationEvents attachments, ObservableValue<MediaSetItem> mediaSetHolder,
            Component parent) {
        this.attachmentSource = attachments;
        this.model = model;
        this.api = api;
        this.client = client;
        this.mediaSetHolder = mediaSetHolder;
        this.parent = parent;
        // Fires once: it enqueues the pending state push, then stops and drops its own timer so
        // scheduleUpdate can start a new one. It reads pushStateTask at fire time, so after
        // destroy() it enqueues the empty action.
        this.timerListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                QueuedAction action = pushStateTask;
                if (action != null) {
                    updateQueue.enqueue(action);
                }
                refreshTimer.stop();
                refreshTimer = null;
            }
        };

        // The listener fields are set by their initializers before this constructor body runs, so
        // both are non-null here although they are declared further down.
        attachments.addListener(this.attachmentListener);
        mediaSetHolder.addListener(mediaSetListener);
    }

    @Override
    public void destroy() {
        // Unregisters only while connected; unregisterUser also clears the collaboration name,
        // which ends a running fetch loop.
        if (connected) {
            connected = false;
            try {
                unregisterUser(model.getSession());
            } catch (Exception e) {
                log.error("Error unregistering user...", e);
            }
        }
        updateQueue.destroy();
        this.stopPolling();
        // The timer is copied before the field is nulled so it can still be stopped.
        Timer timer = refreshTimer;
        this.refreshTimer = null;
        this.timerListener = null;
        if (timer != null) {
            timer.stop();
        }
        model.deleteObservers();
        this.attachmentSource.removeListener(this.attachmentListener);
        this.attachmentListener = null;
        this.mediaSetHolder.removeListener(mediaSetListener);
        this.mediaSetListener = null;
        // Each task is replaced by an empty one, so a later call or a late timer callback that
        // reads these fields does nothing instead of contacting the server.
        this.masterStateTask = ExecutionFactory.emptyTask();
        this.pushStateTask = ExecutionFactory.emptyAction();
        this.disconnectTask = ExecutionFactory.emptyAction();
        this.resetTask = ExecutionFactory.emptyAction();
        this.chatTask = ExecutionFactory.emptyTask();
        this.rejectTask = ExecutionFactory.emptyTask();
        this.inviteTask = ExecutionFactory.emptyTask();
        this.acceptTask = ExecutionFactory.emptyTask();
    }

    private void startPolling() {
        Runnable target = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each pass snapshots the session and poll cursor under the model lock, then
                    // calls the server outside the lock; the loop has no delay of its own, so its
                    // pace comes from the server call and from the one-second back-off in
                    // handleError.
                    do {
                        AnnotationLayer layerSnapshot;
                        long updatedTime;
                        synchronized (model) {
                            layerSnapshot = model.getSession();
                            updatedTime = model.getUpdatedAt();
                        }
                        // With no session the thread ends; polling resumes only through another
                        // start().
                        if (layerSnapshot == null) {
                            return;
                        }
                        try {
                            CollaborationSystemState globalState = client.getOnlineUsers(layerSnapshot.getId(), updatedTime, model.getCollaborationName(), model.getLastChatTime(),
                                    model.getLastEventTime());
                            Long timestamp = globalState.getTimestamp();
                            // Only a reply newer than the model's current updatedAt is applied:
                            // with updatedAt 1200, a timestamp of 1500 queues the user and chat
                            // updates, while 1200 or null is ignored. The model is read again here
                            // because queued updates may have moved it since the snapshot.
                            if (timestamp != null && timestamp > model.getUpdatedAt()) {
                                if (connected) {
                                    updateUsers(timestamp, globalState);
                                    updateChat(timestamp, globalState);
                                }
                            }
                        }
                        catch (CollaborationApiException e) {
                            // A missing collaboration is routine while polling and is ignored
                            // here; other errors go to handleError, which may sleep or stop
                            // polling.
                            if (e.getType() != CollaborationApiException.Type.COLLABORATION_NOT_FOUND) {
                                handleError(e);
                            }
                        }
                    } while (connected);
                }
                catch (Exception e) {
                    // Any other exception ends the polling thread without resetting connected.
                    log.error(e);
                }
            }
        };
        // The thread is kept so stopPolling can interrupt it.
        pollThread = new Thread(target, "Collaboration Users And Invitations");
        pollThread.start();
    }

    private void updateChat(long timestamp, CollaborationState collabState) {
        // Applied later on the update queue under the model lock; updatedAt advances only when the
        // reply carried chat messages.
        updateQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                synchronized (model) {
                    if (model != null) {
                        List chatMessages = collabState.getChatMessages();
                        if (chatMessages != null) {
                            model.setChatMessages(chatMessages);
                            model.setUpdatedAt(timestamp);
                        }
                    }
                }
            }
        });
    }

    private void updateUsers(long timestamp, CollaborationSystemState collabState) {
        updateQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                synchronized (model) {
                    if (model != null) {
                        List<CollaborationUser> usersList = collabState.getOnlineUsers();
                        // connected is checked again at run time because the user may have gone
                        // offline between enqueueing and running; updatedAt still advances either
                        // way.
                        if (usersList != null && connected) {
                            model.setUsers(usersList);
                        }

                        List<String> remoteInvitations = collabState.getInvitations();
                        if (remoteInvitations != null && connected) {
                            model.setInvitations(remoteInvitations);
                        }
                        model.setUpdatedAt(timestamp);
                    }
                }
                // Runs outside the model lock; an empty collaboration id leaves the current
                // collaboration and master unchanged.
                if (!TextUtils.isEmpty(collabState.getCollaborationId())) {
                    switchMaster(collabState.getCollaborationId(), collabState.getMaster());
                }
            }
        });
    }

    private void switchMaster(String collaborationId, String master) {
        // Example: with current name A, a reply naming B stores B, updates the master and starts a
        // fetch thread; a reply naming A again only updates the master, so no second fetch loop
        // starts for the same collaboration.
        boolean changed = !collaborationId.equals(model.getCollaborationName());
        setSessionId(collaborationId);
        model.setMaster(master);
        if (changed) {
            fetchState();
        }
    }

    public void fetchState() {
        // Keeps fetching the participation state while the model names a collaboration; clearing
        // the name through disconnect, unregister or a not-found error ends the loop after its
        // current pass.
        Runnable target = new Runnable() {
            @Override
            public void run() {
                try {
                    String collaborationSnapshot;
                    do {
                        AnnotationLayer session;
                        long createdTime;
                        synchronized (model) {
                            session = model.getSession();
                            if (session == null) {
                                return;
                            }
                            // createdAt is the cursor for participation state, separate from the
                            // poll's updatedAt.
                            createdTime = model.getCreatedAt();
                            collaborationSnapshot = model.getCollaborationName();
                        }
                        try {
                            CollaborationParticipationState myState = client.getCollaborationState(session.getId(), collaborationSnapshot, createdTime, model.getLastEventTime());
                            Long timestamp = myState.getTimestamp();
                            // Stale or repeated replies are skipped by comparing with createdAt;
                            // applyState runs on this thread while the chat part is queued, and
                            // updateChat also moves updatedAt to this timestamp.
                            if (timestamp != null && timestamp > model.getCreatedAt()) {
                                if (connected) {
                                    applyState(timestamp, myState);
                                    updateChat(timestamp, myState);
                                }
                            }
                        }
                        catch (CollaborationApiException e) {
                            // handleError's default case stops polling but not this loop, which
                            // ends only once the collaboration name is cleared.
                            handleError(e);
                        }
                    } while (collaborationSnapshot != null);
                }
                catch (Exception e) {
                    // Any other failure, including those declared by applyState, ends the
                    // collaboration locally by clearing its name.
                    log.error("unexpected exception - end collaboration?", e);
                    clearSessionId();
                }
            }
        };
        new Thread(target, "Collaboration GET State").start();
    }

    private void applyState(long timestamp, CollaborationParticipationState myState) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, InstantiationException,
            ClassNotFoundException {
        MediaIdentifier mediaId = myState.getGlobalMediaIdentifier();
        String currentMasterId = myState.getMaster();
        Boolean takeMaster = myState.isTakeMaster();
        List<CollaborationUser> users = myState.getCollaborators();
        List<String> invitation = myState.getInvitees();
        // All parts change under one lock, so readers that also lock the model see them together;
        // a null part of the reply leaves the matching model value as it is.
        synchronized (model) {
            if (users != null) {
                model.syncUsers(users);
            }
            if (invitation != null) {
                model.setInvitees(invitation);
            }
            if (takeMaster != null) {
                // The takeMaster flag is stored through setDirty.
                model.setDirty(takeMaster.booleanValue());
            }
            if (currentMasterId != null) {
                model.setMaster(currentMasterId);
            }
            if (mediaId != null) {
                model.setState(mediaId);
            }
            // Each plugin data entry is stored in the model under its key.
            for (Pair<String, byte[]> item : myState.getPluginData()) {
                model.putData(item.first, item.second);
            }
            // The cursor advances only after every part has been applied.
            model.setCreatedAt(timestamp);
        }
    }

    public void start() {
        // connected must be true before the thread starts, or the do-while would stop after one
        // pass.
        this.connected = true;
        startPolling();
    }

    public void registerUser(AnnotationLayer layerSnapshot) throws Exception {
        // A custom name is sent only when it has non-blank text; the name the server returns is
        // stored either way.
        if (model.getCustomUsername() != null && !"".equals(model.getCustomUsername().trim())) {
            api.setCustomUsername(model.getCustomUsername());
        }
        String username = api.registerCollaborator(layerSnapshot);
        model.setUsername(username);
    }

    public boolean isUsernameAvailable(String username, AnnotationLayer layerSnapshot) throws Exception {
        // Only null and the exact empty string are rejected locally, returning false without a
        // server call; whitespace-only names still go to the server.
        if (username != null && !"".equals(username)) {
            return client.isUserUnique(username, layerSnapshot.getId());
        }
        return false;
    }

    public void unregisterUser(AnnotationLayer layerSnapshot) throws Exception {
        // Clearing the name first ends any fetch loop at its next check; polling stops only after
        // the server call returns, and not if that call throws.
        this.clearSessionId();
        api.unRegisterCollaborator(layerSnapshot);
        this.stopPolling();
    }

    private void setSessionId(String sessionId) {
        model.setCollaborationName(sessionId);
    }

    private void clearSessionId() {
        model.setCollaborationName((String) null);
    }

    /**
     * Like the other request methods below, this only queues the work; the server call happens
     * later on the update queue.
     */
    public void acceptInvite(String sessionId) throws Exception {
        updateQueue.enqueue(acceptTask, sessionId);
    }

    public void sendChat(String prefix, String chatMessage) throws Exception {
        updateQueue.enqueue(this.chatTask, new Pair<String, String>(prefix, chatMessage));
    }

    public void disconnect() throws Exception {
        updateQueue.enqueue(this.disconnectTask);
    }

    public void invite(String sessionId, CollaborationUser user, boolean exclusive) throws Exception {
        updateQueue.enqueue(inviteTask, new Triple<String, CollaborationUser, Boolean>(sessionId, user, exclusive));
    }

    public void rejectInvite(String sessionId) throws Exception {
        updateQueue.enqueue(rejectTask, sessionId);
    }

    public void syncState() throws Exception {
        // Sends the local state with the local username as the master argument, where
        // pushStateTask passes null.
        this.sendStateToMaster(model.getUsername());
    }

    public void sendStateToMaster(String masterId) throws Exception {
        QueueTask<String> task = masterStateTask;
        if (task != null) {
            updateQueue.enqueue(task, masterId);
        }
    }

    /**
     * Throttles state pushes to about one per 100 ms. Example: last send at 1000 and a change at
     * 1050 is 50 ms later, so a timer starts and pushes near 1150; a change at 1080 finds the
     * timer running and is dropped, since the pending push sends the state current then; a change
     * at 1200 with no timer pushes at once.
     */
    private void scheduleUpdate() {
        long snapshot = System.currentTimeMillis();

        if (refreshTimer == null || !refreshTimer.isRunning()) {
            if (lastSentTime == 0 || snapshot - lastSentTime > 100) {
                QueuedAction action = pushStateTask;
                if (action != null) {
                    updateQueue.enqueue(action);
                }
            }
            else {
                ActionListener listener = timerListener;
                if (listener != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("schedule: " + lastSentTime + " : " + (snapshot + 100 - lastSentTime));
                    }
                    // The timer waits a full 100 ms, not the rest of the window, and fires once
                    // because its listener stops it.
                    refreshTimer = new Timer(100, listener);
                    refreshTimer.start();
                }
            }
        }
    }

    private void onMediaChanged() {
        // Only a non-guest master pushes its state.
        if (!model.isGuest() && model.isUserMaster()) {
            this.scheduleUpdate();
        }
    }

    private QueueTask<Triple<String, CollaborationUser, Boolean>> inviteTask = new QueueTask<Triple<String, CollaborationUser, Boolean>>() {
        @Override
        public Object execute(Triple<String, CollaborationUser, Boolean> triple) throws Exception {
            boolean publicChat = false;
            // Without a collaboration this invite starts one, so a fetch loop is started after
            // sending.
            if (!model.hasCollaboration()) {
                publicChat = true;
            }

            AnnotationLayer layer = mediaSetHolder.get().getLayer();
            String inviteeId = triple.second.getUsername();
            String inviterId = model.getUsername();
            long timestamp = model.getUpdatedAt();
            // The master and collaboration name are set locally before the request and stay set
            // even if sending throws.
            model.setMaster(inviterId);
            setSessionId(triple.first);
            client.sendInvite(layer.getId(), triple.first, inviterId, inviteeId, timestamp, triple.third, attachmentSource.getInviteAttachments());

            if (publicChat) {
                fetchState();
            }

            return null;
        }
    };

    private QueueTask<String> acceptTask = new QueueTask<String>() {
        @Override
        public Object execute(String sessionId) throws Exception {
            String username = model.getUsername();
            AnnotationLayer layer = model.getSession();
            long timestamp = model.getUpdatedAt();
            client.sendAccept(layer.getId(), sessionId, username, timestamp);
            // The name must be set before fetchState, since its loop ends once it reads no
            // collaboration name.
            setSessionId(sessionId);
            fetchState();

            return null;
        }
    };

    private QueueTask<String> rejectTask = new QueueTask<String>() {
        @Override
        public Object execute(String sessionId) throws Exception {
            String username = model.getUsername();
            AnnotationLayer layer = model.getSession();
            long timestamp = model.getUpdatedAt();
            // Only notifies the server; the model is left unchanged.
            client.sendReject(layer.getId(), sessionId, username, timestamp);

            return null;
        }
    };

    private QueuedAction pushStateTask = new BaseQueuedAction() {
        @Override
        protected void execute() throws Exception {
            // Only the master pushes, and only for a real layer; lastSentTime is set after a
            // successful send, which feeds scheduleUpdate's 100 ms window.
            if (model.isUserMaster()) {
                try {
                    AnnotationLayer layerSnapshot = mediaSetHolder.get().getLayer();
                    if (layerSnapshot != AnnotationLayer.EMPTY) {
                        client.sendCollaborationState(layerSnapshot.getId(), model.getCollaborationName(), null, model.getCreatedAt(), attachmentSource.getStateAttachments());
                        lastSentTime = System.currentTimeMillis();
                    }
                    else {
                        log.info("No media reference, not sending update");
                    }
                }
                catch (CollaborationApiException e) {
                    handleError(e);
                }
            }
        }
    };

    private QueueTask<String> masterStateTask = new QueueTask<String>() {
        @Override
        public Object execute(String master) throws Exception {
            // Unlike pushStateTask, this sends without checking master status or an EMPTY layer,
            // and passes the given master id.
            String sessionId = model.getCollaborationName();
            AnnotationLayer layer = mediaSetHolder.get().getLayer();
            long createdAt = model.getCreatedAt();
            client.sendCollaborationState(layer.getId(), sessionId, master, createdAt, attachmentSource.getStateAttachments());

            return null;
        }
    };

    private QueueTask<Pair<String, String>> chatTask = new QueueTask<Pair<String, String>>() {
        @Override
        public Object execute(Pair<String, String> inputPair) throws Exception {
            String sender = model.getUsername();
            String prefix = inputPair.first;
            String chatMessage = inputPair.second;
            AnnotationLayer layer = model.getSession();
            long timestamp = model.getUpdatedAt();
            // Only this exact prefix gets the collaboration name appended: with name abc it
            // becomes collaboration-session-abc; any other prefix is sent as given.
            if ("collaboration-session-".equals(prefix)) {
                prefix += model.getCollaborationName();
            }

            client.sendChatMessage(layer.getId(), model.getCollaborationName(), sender, prefix, chatMessage, timestamp);

            return null;
        }
    };

    private QueuedAction disconnectTask = new BaseQueuedAction() {
        @Override
        protected void execute() throws Exception {
            String username = model.getUsername();
            String collaborationId = model.getCollaborationName();
            // The value passed as the timestamp here is createdAt.
            long updatedAt = model.getCreatedAt();
            AnnotationLayer layer = model.getSession();
            client.sendDisconnect(layer.getId(), collaborationId, username, updatedAt);
            // Clearing the name ends the fetch loop; polling keeps running, so the user stays
            // online.
            clearSessionId();
        }
    };

    private QueuedAction resetTask = new BaseQueuedAction() {
        @Override
        protected void execute() throws Exception {
            // Leaves any current collaboration first by running the disconnect inline in this
            // queued task, then unregisters, which also stops polling, and finally clears local
            // user data.
            if (getModel().getCollaborationName() != null) {
                disconnectTask.execute(null);
            }
            unregisterUser(getModel().getSession());
            resetSession();
        }
    };

    public void goOffline() throws Exception {
        this.updateQueue.enqueue(resetTask);
    }

    private void resetSession() {
        // Both the online user list and the collaborator list are emptied, along with invitations,
        // invitees and the user names.
        getModel().setUsers(Collections.<CollaborationUser> emptyList());
        getModel().syncUsers(Collections.<CollaborationUser> emptyList());
        getModel().setInvitations(Collections.<String> emptyList());
        getModel().setInvitees(Collections.<String> emptyList());
        getModel().setUsername((String) null);
        getClient().setCustomUsername(null);
    }

    public CollaborationClient getClient() {
        return client;
    }

    public CollaborationModel getModel() {
        return model;
    }

    public boolean isConnected() {
        return connected;
    }

    private void stopPolling() {
        // connected false lets the poll loop's while check end it, and the interrupt cuts short a
        // back-off sleep in handleError; the field is cleared first so a second call finds no
        // thread.
        connected = false;
        Thread t = pollThread;
        pollThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void handleError(CollaborationApiException e) {
        switch (e.getType()) {
        // The dialog appears only if the model still named a collaboration, and it is posted to
        // the Swing event thread because this method runs on background threads.
        case COLLABORATION_NOT_FOUND:
            if (model.hasCollaboration()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        String title = Messages.get("viewer.collaboration.message.disconnect.title");
                        String message = Messages.get("viewer.collaboration.message.disconnect");
                        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
            clearSessionId();
            break;
        case COLLABORATION_SERVER_UNAVAILABLE:
            log.info("Collaboration server currently unavailable...", e);
            // Backs off one second on whichever thread called, the poll, fetch or update-queue
            // thread, before its loop or task goes on; an interrupt ends the wait early.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // stop waiting when interrupted
            }
            break;
        default:
            // Other errors stop polling; a running fetch loop is not stopped by this.
            stopPolling();
            log.info("Exception during collaboration", e);
        }
    }

    private ValueListener<MediaSetItem> mediaSetListener = new ValueListener<MediaSetItem>() {
        @Override
        public void valueChanged(ObservableValue<MediaSetItem> holder, MediaSetItem mediaSetItem) {
            // Media set changes count only within a collaboration, while attachment changes below
            // go straight to onMediaChanged.
            if (model.hasCollaboration()) {
                onMediaChanged();
            }
        }
    };

    private ChangeListener3<CollaborationEvents> attachmentListener = new ChangeListener3<CollaborationEvents>() {
        @Override
        public void onChange(CollaborationEvents sender) {
            onMediaChanged();
        }
    };
}
