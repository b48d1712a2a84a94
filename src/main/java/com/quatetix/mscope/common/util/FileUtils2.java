package com.quatetix.mscope.common.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * File helpers.
 */
public final class FileUtils2 {

    private static final Logger LOG = Logger.getLogger(FileUtils2.class);
    private static final Pattern ILLEGAL_NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

    private FileUtils2() {
    }

    /**
     * @return whether {@code file} is {@code dir} or lies inside it (paths compared in canonical form, or in absolute
     *         form when a path cannot be made canonical)
     */
    public static boolean isWithin(File file, File dir) {
        String path = canonicalOrAbsolutePath(file);
        String dirPath = canonicalOrAbsolutePath(dir);
        return path.equals(dirPath) || path.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
    }

    private static String canonicalOrAbsolutePath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            LOG.warn("Could not resolve " + file + ": " + e.getMessage());
            return file.getAbsolutePath();
        }
    }

    /**
     * Deletes a file, or a directory with all it holds.
     *
     * @return whether everything was deleted
     */
    public static boolean delete(File file) {
        boolean deleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted &= delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            LOG.warn("Could not delete " + file);
            return false;
        }
        return deleted;
    }

    public static void copy(File source, File target) throws IOException {
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * @return the local file of a {@code file:} URL
     */
    public static File toFile(URL url) {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }

    /**
     * @return the files in the directory; none when it is not a readable directory
     */
    public static File[] listFiles(File dir) {
        File[] files = dir.listFiles();
        return files != null ? files : new File[0];
    }

    /**
     * @return the files in the directory whose name contains a match of the regular expression
     */
    public static File[] listFilesMatching(File dir, String regex) {
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        java.util.List<File> matching = new java.util.ArrayList<File>();
        for (File file : listFiles(dir)) {
            if (pattern.matcher(file.getName()).find()) {
                matching.add(file);
            }
        }
        return matching.toArray(new File[0]);
    }

    /**
     * @return the first file (in name order) of the directory whose name matches, or {@code null}
     */
    public static File findFirstMatch(File dir, String regex) {
        File[] files = listFilesMatching(dir, regex);
        java.util.Arrays.sort(files);
        return files.length > 0 ? files[0] : null;
    }

    /**
     * @return the file of the directory with the given name, ignoring case, or {@code null}
     */
    public static File findChild(File dir, String name) {
        for (File file : listFiles(dir)) {
            if (file.getName().equalsIgnoreCase(name)) {
                return file;
            }
        }
        return null;
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static void writeString(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the extension of the file name (without the dot), or "" when it has none
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /**
     * Creates the directory and its parents when missing.
     *
     * @throws IOException when it cannot be created
     */
    public static void ensureDirectory(String path) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create directory " + dir);
        }
    }

    /**
     * @return the path with a trailing separator, ready to have a file name appended
     */
    public static String toDirectoryPath(String path) {
        return path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * @return the path with the characters that file systems refuse in its file name replaced by '_'
     */
    public static String sanitize(String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(fileName);
        String name = ILLEGAL_NAME_CHARS.matcher(file.getName()).replaceAll("_").trim();
        return file.getParent() == null ? name : new File(file.getParent(), name).getPath();
    }
}
