package com.quatetix.mscope.common;

import java.util.Locale;

/**
 * The operating system families that the programs tell apart.
 */
public enum OS {
    WINDOWS,
    MACOS,
    UNIX,
    OTHER;

    private static final OS CURRENT = fromName(System.getProperty("os.name", ""));

    /**
     * @return the operating system this JVM runs on
     */
    public static OS current() {
        return CURRENT;
    }

    static OS fromName(String osName) {
        String name = osName.toLowerCase(Locale.ROOT);
        if (name.startsWith("windows")) {
            return WINDOWS;
        }
        if (name.startsWith("mac") || name.startsWith("darwin")) {
            return MACOS;
        }
        if (name.contains("nux") || name.contains("nix") || name.contains("bsd") || name.contains("sunos")
                || name.contains("solaris") || name.contains("aix") || name.contains("hp-ux")) {
            return UNIX;
        }
        return OTHER;
    }
}
