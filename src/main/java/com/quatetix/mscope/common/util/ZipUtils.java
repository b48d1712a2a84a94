package com.quatetix.mscope.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip archives.
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Zips files, each under its path relative to {@code baseDir}.
     *
     * @param baseDir the directory the entry names are relative to
     * @param files   the files to add (directories are skipped)
     * @param dest    the archive to write
     * @param comment the archive comment, or {@code null}
     */
    public static void zip(File baseDir, List<File> files, File dest, String comment) throws IOException {
        String base = baseDir.getCanonicalPath();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
        try {
            if (comment != null) {
                out.setComment(comment);
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    continue;
                }
                String path = file.getCanonicalPath();
                String name = path.startsWith(base + File.separator)
                        ? path.substring(base.length() + 1) : file.getName();
                out.putNextEntry(new ZipEntry(name.replace(File.separatorChar, '/')));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }
}
