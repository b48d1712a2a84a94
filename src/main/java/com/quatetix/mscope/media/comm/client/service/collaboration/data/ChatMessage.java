package com.quatetix.mscope.media.comm.client.service.collaboration.data;

import com.quatetix.mscope.common.util.TextUtils;

/**
 * A chat message between collaborators. A message to nobody in particular goes to all.
 */
public class ChatMessage {

    private final String fromUser;
    private final String toUser;
    private final String message;
    private final long timeSentNano;

    /**
     * @param toUser       the addressee: a user, "collaboration-session-" and a collaboration name, or
     *                     empty for all users
     * @param timeSentNano when the message was sent, as the server counts
     */
    public ChatMessage(String fromUser, String toUser, String message, long timeSentNano) {
        this.fromUser = fromUser;
        this.toUser = toUser == null ? "" : toUser;
        this.message = message;
        this.timeSentNano = timeSentNano;
    }

    public String getFromUser() {
        return fromUser;
    }

    /**
     * @return the addressee, empty for a message to all
     */
    public String getToUser() {
        return toUser;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeSentNano() {
        return timeSentNano;
    }

    /**
     * @return whether the message goes to all users
     */
    public boolean isAll() {
        return TextUtils.isEmpty(toUser);
    }

    @Override
    public String toString() {
        return fromUser + " -> " + (isAll() ? "all" : toUser) + ": " + message;
    }
}
