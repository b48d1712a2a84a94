package com.quatetix.mscope.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version2 {

    public static final Version2 UNKNOWN = new Version2(0, 0, 0);
    public static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?(?:_u?(\\d+))?(-.*)?");

    private final int major;
    private final int minor;
    private final int patch;

    private Version2(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public static Version2 parse(String version) {
        Matcher m = VERSION_PATTERN.matcher(version);
        if (m.matches()) {
            int major = 0;
            int minor = 0;
            int patch = 0;
            // "1.x" versions carry the real major number in the second component
            int majorGroup = 2;
            int minorGroup = 3;
            int patchGroup = 4;
            if (Integer.parseInt(m.group(1))!=1) {
                majorGroup = 1; minorGroup = 2; patchGroup = 3;
            }
            major = Integer.parseInt(m.group(majorGroup));
            if (m.group(minorGroup)!=null) {
                minor = Integer.parseInt(m.group(minorGroup));
            }
            if (m.group(patchGroup)!=null) {
                patch = Integer.parseInt(m.group(patchGroup));
            }
            return new Version2(major, minor, patch);
        } else if (version.matches("[0-9]+")) {
            return new Version2(Integer.parseInt(version), 0, 0);
        } else {
            return UNKNOWN;
        }
    }

}
