// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Kdu_coords}: only the members mScope calls.
 * A point held by the native library; reading it is a native call, which fails with a KduException here.
 */
public class Kdu_coords {

    public int Get_x() throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public int Get_y() throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public void Set_x(int x) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public void Set_y(int y) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }
}
