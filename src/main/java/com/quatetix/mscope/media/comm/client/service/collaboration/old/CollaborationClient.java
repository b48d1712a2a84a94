package com.quatetix.mscope.media.comm.client.service.collaboration.old;

import viewer.display.Pair;

import com.quatetix.mscope.media.comm.client.service.collaboration.CollaborationApiException;

/**
 * The polling client of the collaboration server: who is online, the state of a collaboration, and the
 * invitations, state updates and chat messages a user sends. The layer is the media the users view; the
 * attachments are the data of the synchronised components by component key.
 */
public interface CollaborationClient {

    /**
     * Waits for changes of the users online after the given time and answers them.
     */
    CollaborationSystemState getOnlineUsers(String layer, long since, String collaboration, long lastChatTime,
                                            long lastEventTime) throws CollaborationApiException;

    /**
     * Waits for changes of the state of a collaboration after the given time and answers it.
     */
    CollaborationParticipationState getCollaborationState(String layer, String collaboration, long since,
                                                          long lastEventTime) throws CollaborationApiException;

    void sendInvite(String layer, String collaboration, String inviter, String invitee, long timestamp,
                    Boolean exclusive, Iterable<Pair<String, byte[]>> attachments) throws CollaborationApiException;

    void sendAccept(String layer, String collaboration, String username, long timestamp)
            throws CollaborationApiException;

    void sendReject(String layer, String collaboration, String username, long timestamp)
            throws CollaborationApiException;

    /**
     * @param master the user the state goes to, null for all collaborators
     */
    void sendCollaborationState(String layer, String collaboration, String master, long timestamp,
                                Iterable<Pair<String, byte[]>> attachments) throws CollaborationApiException;

    /**
     * @param to the addressee: a user, "collaboration-session-" and a collaboration name, or empty for all
     */
    void sendChatMessage(String layer, String collaboration, String from, String to, String message, long timestamp)
            throws CollaborationApiException;

    void sendDisconnect(String layer, String collaboration, String username, long timestamp)
            throws CollaborationApiException;

    /**
     * @return whether no other client uses the given user name
     */
    boolean isUserUnique(String username, String clientId) throws CollaborationApiException;

    /**
     * @return whether this client's user is already registered for the layer (then it is not asked for a name)
     */
    boolean isUserInSession(String layer) throws CollaborationApiException;

    /**
     * @param username the name the user is listed under, null for the one the server gave
     */
    void setCustomUsername(String username);
}
