package com.quatetix.mscope.imaging.decoding.kakadu;

import viewer.display.FatalKduFormatter;
import viewer.display.WarningKduFormatter;

import kdu_jni.KakaduNativeLibraryLoader;
import kdu_jni.KduException;
import kdu_jni.Kdu_global;

/**
 * Utility class for checking availability of the Kakadu JPEG2000 decoding library.
 */
public class KakaduAvailability
{
    /**
     * Created once and reused, so every availability check re-registers the same two formatter
     * instances with Kakadu.
     */
    private static WarningKduFormatter libraryWarnings = null;
    private static FatalKduFormatter libraryErrors = null;


    /**
     * Check if the Kakadu library is available on this machine.
     * The native library must be loaded and the Kakadu warning and error
     * handlers must be installed to return {@code true}.
     *
     * @return {@code true} if Kakadu is available, {@code false} otherwise
     */
    public static boolean isKakaduAvailable()
    {
        boolean libraryAvailable = KakaduNativeLibraryLoader.isKakaduAvailable();
        boolean callbacksInstalled = false;

        if (libraryAvailable) {
            // Handlers are installed only once the native library has loaded. Every availability
            // check installs them again.
            callbacksInstalled = installCallbacks();
        }

        return libraryAvailable && callbacksInstalled;
    }

    private static boolean installCallbacks()
    {
        try {
            // Both formatters are assigned together, so checking one is enough to know both exist.
            if (libraryWarnings == null) {
                libraryWarnings = new WarningKduFormatter();
                libraryErrors = new FatalKduFormatter();
            }

            Kdu_global.Kdu_customize_warnings(libraryWarnings);
            Kdu_global.Kdu_customize_errors(libraryErrors);
        } catch (KduException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the last error encountered, or an empty string if no errors were encountered.
     *
     * @return the last error encountered
     */
    public static String getLastError()
    {
        Throwable error = KakaduNativeLibraryLoader.getLastException();
        // Returns an empty string when no load failure was recorded, so callers can append the
        // result to a message directly.
        return error != null ? error.getMessage() : "";
    }
}
