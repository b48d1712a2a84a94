// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Jp2_source}: only the members mScope calls.
 * The code-stream box of a JP2 file, read by the native library; every call fails with a KduException here.
 */
public class Jp2_source extends Kdu_compressed_source {

    public boolean Open(Jp2_family_src src) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public boolean Read_header() throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public void Close() throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }
}
