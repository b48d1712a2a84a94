// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's JNI library loader: the Kakadu native library is proprietary and not part of this
 * build, so nothing is loaded; the library is reported unavailable and the callers take their own fallback.
 */
public final class KakaduNativeLibraryLoader {

    /** Why Kakadu calls cannot be made. */
    static final String NOT_AVAILABLE = "The Kakadu native library is not available: this build holds no kdu_jni native code";

    private static final Throwable LAST_EXCEPTION = new UnsatisfiedLinkError(NOT_AVAILABLE);

    private KakaduNativeLibraryLoader() {
    }

    /** Whether the native library is loaded: never, in this build. */
    public static boolean isKakaduAvailable() {
        return false;
    }

    /** The error that keeps the library from being used. */
    public static Throwable getLastException() {
        return LAST_EXCEPTION;
    }
}
