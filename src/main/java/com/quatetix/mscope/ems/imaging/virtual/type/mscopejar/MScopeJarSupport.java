package com.quatetix.mscope.ems.imaging.virtual.type.mscopejar;

import java.io.File;

/**
 * Where the mScope jar of a slide lies: beside a slide file as {@code <name>.mscopejar}, inside a slide folder as
 * {@code data.mscopejar} (as the ".mscopedir" tiles are laid out).
 */
public final class MScopeJarSupport {

    private static final String EXTENSION = ".mscopejar";

    private MScopeJarSupport() {
    }

    /** The path of the jar of the slide (which may not exist yet). */
    public static File toJarFile(File slide) {
        if (slide.isDirectory()) {
            return new File(slide, "data" + EXTENSION);
        }
        return new File(slide.getAbsoluteFile().getParentFile(), slide.getName() + EXTENSION);
    }

    /** Whether the slide has a jar. */
    public static boolean isJarDirectory(File slide) {
        return slide != null && toJarFile(slide).isFile();
    }
}
