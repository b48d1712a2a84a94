package com.quatetix.mscope.commonviewer.common.event;

import com.quatetix.mscope.common.util.ObjectUtils;

/**
 * A status message: its kind, the feature that sent it, its text, and whether it stays until replaced.
 */
public class Message {

    /** The kind of a message. */
    public enum Type {
        INFORMATION,
        WARNING,
        ERROR,
        /** An error after which the viewer cannot go on; never cleared automatically. */
        FATAL
    }

    /** No message. */
    public static final Message EMPTY = new Message(Type.INFORMATION, "", "", true);

    private final Type type;
    private final String source;
    private final String text;
    private final boolean sticky;

    public Message(Type type, String source, String text) {
        this(type, source, text, false);
    }

    public Message(Type type, String source, String text, boolean sticky) {
        this.type = type;
        this.source = source;
        this.text = text;
        this.sticky = sticky;
    }

    public Type getType() {
        return type;
    }

    /**
     * @return the name of the feature that sent the message
     */
    public String getSource() {
        return source;
    }

    public String getText() {
        return text;
    }

    /**
     * @return whether the message stays until another replaces it
     */
    public boolean isSticky() {
        return sticky;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Message)) {
            return false;
        }
        Message other = (Message) obj;
        return type == other.type && sticky == other.sticky && ObjectUtils.equalsSafe(source, other.source)
            && ObjectUtils.equalsSafe(text, other.text);
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return 31 * result + (sticky ? 1 : 0);
    }

    @Override
    public String toString() {
        return type + " [" + source + "] " + text;
    }
}
