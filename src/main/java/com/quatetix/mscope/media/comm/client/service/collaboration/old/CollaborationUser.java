package com.quatetix.mscope.media.comm.client.service.collaboration.old;

import com.quatetix.mscope.common.util.ObjectUtils;

/**
 * A user online for collaboration, as the collaboration server lists it.
 */
public class CollaborationUser {

    private final String username;
    private final String collaborationIdentifier;
    private final boolean collaborating;
    private final boolean disconnecting;

    /**
     * @param collaborationIdentifier the collaboration the user takes part in, null for none
     * @param disconnecting           whether the user is leaving
     */
    public CollaborationUser(String username, String collaborationIdentifier, boolean collaborating,
                             boolean disconnecting) {
        this.username = username;
        this.collaborationIdentifier = collaborationIdentifier;
        this.collaborating = collaborating;
        this.disconnecting = disconnecting;
    }

    public String getUsername() {
        return username;
    }

    public String getCollaborationIdentifier() {
        return collaborationIdentifier;
    }

    public boolean isCollaborating() {
        return collaborating;
    }

    public boolean isDisconnecting() {
        return disconnecting;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CollaborationUser)) {
            return false;
        }
        CollaborationUser that = (CollaborationUser) o;
        return collaborating == that.collaborating && disconnecting == that.disconnecting
                && ObjectUtils.equalsSafe(username, that.username)
                && ObjectUtils.equalsSafe(collaborationIdentifier, that.collaborationIdentifier);
    }

    @Override
    public int hashCode() {
        int result = username != null ? username.hashCode() : 0;
        result = 31 * result + (collaborationIdentifier != null ? collaborationIdentifier.hashCode() : 0);
        result = 31 * result + (collaborating ? 1 : 0);
        return 31 * result + (disconnecting ? 1 : 0);
    }

    /**
     * @return the user name, as lists show the user
     */
    @Override
    public String toString() {
        return username;
    }
}
