// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Kdu_compressed_source}: only the members mScope calls (none: the callers
 * only hand it on). A source of JPEG 2000 compressed data (a file, a JP2 box, a JPIP cache) held by the native library.
 */
public class Kdu_compressed_source {
}
