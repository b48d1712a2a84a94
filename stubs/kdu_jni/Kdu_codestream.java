// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Kdu_codestream}: only the members mScope calls (none: the callers
 * only hand it on). A JPEG 2000 code-stream held by the native library, so none exists in this build.
 */
public class Kdu_codestream {
}
