// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Kdu_message}: only the members mScope calls.
 * A sink for the text of Kakadu's warning and error messages.
 */
public abstract class Kdu_message {

    /** Receives a piece of message text. */
    public abstract void Put_text(String text);

    /**
     * Marks the end of a piece of text ({@code endOfMessage}: the end of a whole message). Text is not held
     * back by this sink, so there is nothing to flush here; subclasses may act on the end of a message.
     */
    public void Flush(boolean endOfMessage) throws KduException {
        // Put_text delivers the text at once: nothing is buffered.
    }
}
