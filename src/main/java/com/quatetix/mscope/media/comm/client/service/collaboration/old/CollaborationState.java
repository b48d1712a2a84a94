package com.quatetix.mscope.media.comm.client.service.collaboration.old;

import com.quatetix.mscope.media.comm.client.service.collaboration.data.ChatMessage;

import java.util.List;

/**
 * An answer of the collaboration server: the time of its newest change and the chat messages since the
 * time asked for.
 */
public abstract class CollaborationState {

    private final Long timestamp;
    private final List<ChatMessage> chatMessages;

    protected CollaborationState(Long timestamp, List<ChatMessage> chatMessages) {
        this.timestamp = timestamp;
        this.chatMessages = chatMessages;
    }

    /**
     * @return the time of the newest change the answer holds, null when the server sent none
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the chat messages, null when the server sent none
     */
    public List<ChatMessage> getChatMessages() {
        return chatMessages;
    }
}
