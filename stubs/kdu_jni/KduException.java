// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.KduException}: only the members mScope calls.
 * Thrown by Kakadu calls; in this build by every call that would need the native library.
 */
public class KduException extends Exception {

    private static final long serialVersionUID = 1L;

    public KduException() {
        super();
    }

    KduException(String message) {
        super(message);
    }
}
