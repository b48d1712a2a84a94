package com.quatetix.mscope.ems.imaging.virtual.util;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * The file facts that the slide readers report about the file (or folder) they read: name, format, size, date.
 */
public final class FileInfoUtils {

    private static final String[] UNITS = {"bytes", "KB", "MB", "GB", "TB"};

    private FileInfoUtils() {
    }

    /** The name of the file, with its extension. */
    public static String getFileName(File file) {
        return file.getName();
    }

    /** The name of the file without its extension. */
    public static String getBaseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension of the file name without the dot, "" if it has none. */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
    }

    /** The file format as named by its extension in upper case ("SVS", "NDPI"), "" without extension. */
    public static String getFormatName(File file) {
        return getExtension(file).toUpperCase(Locale.ROOT);
    }

    /** The number of bytes of the file, or of all files below a folder. */
    public static long getFileSize(File file) {
        if (file.isDirectory()) {
            long total = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    total += getFileSize(child);
                }
            }
            return total;
        }
        return file.length();
    }

    /** The date the file was last written, or null if the file does not exist. */
    public static Date getAcquisitionDate(File file) {
        long modified = file.lastModified();
        return modified > 0 ? new Date(modified) : null;
    }

    /** A short description of the file: its name and size, for example "slide.svs, 1.4 MB". */
    public static String getDescription(File file) {
        double size = getFileSize(file);
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        String amount = unit == 0 ? String.valueOf((long) size)
                : new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(size);
        return file.getName() + ", " + amount + " " + UNITS[unit];
    }
}
