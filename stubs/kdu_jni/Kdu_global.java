// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Kdu_global}: only the members mScope calls.
 * Installing message handlers is a native call, so here it fails with a KduException.
 */
public final class Kdu_global {

    private Kdu_global() {
    }

    public static void Kdu_customize_warnings(Kdu_message handler) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public static void Kdu_customize_errors(Kdu_message handler) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }
}
