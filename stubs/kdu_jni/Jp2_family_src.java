// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Jp2_family_src}: only the members mScope calls.
 * A JP2 family file opened by the native library; opening and closing are native calls, which fail with a
 * KduException here.
 */
public class Jp2_family_src {

    public void Open(String filename) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public void Close() throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }
}
