// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Kdu_codestream}: only the members mScope calls.
 * A JPEG 2000 code-stream held by the native library; every call is native and fails with a KduException here.
 */
public class Kdu_codestream {

    public void Create(Kdu_compressed_source source) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public void Get_dims(int componentIndex, Kdu_dims dims) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public int Get_min_dwt_levels() throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public int Get_max_tile_layers() throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public void Destroy() throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }
}
