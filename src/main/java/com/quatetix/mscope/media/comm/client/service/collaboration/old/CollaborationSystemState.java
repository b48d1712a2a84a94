package com.quatetix.mscope.media.comm.client.service.collaboration.old;

import com.quatetix.mscope.media.comm.client.service.collaboration.data.ChatMessage;

import java.util.List;

/**
 * The users online for collaboration on a media, the invitations to the asking user and the collaboration
 * that user takes part in.
 */
public class CollaborationSystemState extends CollaborationState {

    private final List<CollaborationUser> onlineUsers;
    private final List<String> invitations;
    private final String collaborationId;
    private final String master;

    /**
     * @param invitations     the collaborations the user is invited to
     * @param collaborationId the collaboration the user takes part in, null for none
     * @param master          the user leading that collaboration
     */
    public CollaborationSystemState(Long timestamp, List<ChatMessage> chatMessages, List<CollaborationUser> onlineUsers,
                                    List<String> invitations, String collaborationId, String master) {
        super(timestamp, chatMessages);
        this.onlineUsers = onlineUsers;
        this.invitations = invitations;
        this.collaborationId = collaborationId;
        this.master = master;
    }

    public List<CollaborationUser> getOnlineUsers() {
        return onlineUsers;
    }

    public List<String> getInvitations() {
        return invitations;
    }

    public String getCollaborationId() {
        return collaborationId;
    }

    public String getMaster() {
        return master;
    }
}
