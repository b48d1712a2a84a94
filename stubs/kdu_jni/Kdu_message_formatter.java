// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Kdu_message_formatter}: only the members mScope calls.
 * A message sink that passes the text on to another sink.
 */
public class Kdu_message_formatter extends Kdu_message {

    private final Kdu_message output;

    public Kdu_message_formatter(Kdu_message output) {
        this.output = output;
    }

    @Override
    public void Put_text(String text) {
        output.Put_text(text);
    }

    @Override
    public void Flush(boolean endOfMessage) throws KduException {
        output.Flush(endOfMessage);
    }
}
