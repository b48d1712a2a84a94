package com.quatetix.mscope.ems.imaging.virtual.type.vsi;

import java.io.File;

/**
 * Where the parts of an Olympus VSI slide lie: the stacks of {@code name.vsi} are in the folder {@code _name_}
 * beside it (spaces of the name may be written as underscores).
 */
public final class VsiPaths {

    private VsiPaths() {
    }

    /** The path of the data folder of the VSI file; the plain {@code _name_} path if neither form exists. */
    public static String getDataDirectory(File vsiFile) {
        String name = vsiFile.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        File parent = vsiFile.getAbsoluteFile().getParentFile();
        File folder = new File(parent, "_" + base + "_");
        if (!folder.isDirectory()) {
            File underscored = new File(parent, "_" + base.replace(' ', '_') + "_");
            if (underscored.isDirectory()) {
                folder = underscored;
            }
        }
        return folder.getPath();
    }
}
