// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Kdu_channel_mapping}: only the members mScope calls.
 * How the components of a code-stream become colour channels; configuring it is a native call, which fails with
 * a KduException here.
 */
public class Kdu_channel_mapping {

    public boolean Configure(Kdu_codestream codestream) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }
}
