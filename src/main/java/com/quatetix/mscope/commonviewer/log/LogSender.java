package com.quatetix.mscope.commonviewer.log;

import viewer.display.MscopeInfoCollector;
import viewer.display.WorkstationInfoCollector;

import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.common.util.MessageFormatter;
import com.quatetix.mscope.common.util.ZipUtils;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Collects the logs and packages them into an archive.
 */
public abstract class LogSender {

    /** Logger. */
    private static final Logger LOGGER = Logger.getLogger(LogSender.class);

    /** Date format. */
    private final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH'h'mm");

    /** Working dir. */
    private final File workingDir = new File(getTempDir(), "Vendor_Working");

    /**
     * Constructor.
     */
    protected LogSender() {
    }

    /**
     * Makes the program log to the file of the temporary folder that {@link #show} sends (named after the tool).
     *
     * @throws IOException if the file cannot be opened
     */
    public void logToFile() throws IOException {
        // The name is the prefix plus ".log" in the temp dir, which is what findLogFiles later
        // matches. Append mode keeps earlier runs' lines, and every call adds one more appender to
        // the root logger.
        File file = new File(System.getProperty("java.io.tmpdir"), getFilePrefix() + ".log");
        FileAppender appender = new FileAppender(new PatternLayout("%d %-5p [%t] %c - %m%n"), file.getAbsolutePath(), true);
        appender.setThreshold(Level.INFO);
        Logger.getRootLogger().addAppender(appender);
    }

    /**
     * Shows popup dialog needed for the send logs to work.
     *
     * @param parent the parent Component.
     */
    public void show(final Component parent) {
        new LogSenderDialog(parent, this, getTextProvider()).showDialog();
    }

    /**
     * Send the logs to a given directory.
     *
     * @param parent the parent {@link Component}
     * @param destination the directory where to send the logs.
     * @return true if the operation was successful, false otherwise.
     */
    boolean sendLogsTo(final Component parent, final File destination) {

        // The destination must already exist as a directory; nothing is created here.
        if (destination.exists() && destination.isDirectory()) {
            // The destination cannot be used if the working dir check rejects it.
            if (FileUtils2.isWithin(destination, workingDir)) {
                // The working dir is deleted before and after packaging, so an archive placed in
                // relation to it that this check rejects could be lost.
                showError(parent, localize("sendlog.ui.error_dialog_invalid_directory",
                    destination.getAbsolutePath()));
                return false;
            }
            try {

                // Package the information.
                File dest = packageLogs(destination, findLogFiles());
                showSuccess(parent, dest);
                return true;
            }
            catch (final Throwable t) {
                LOGGER.error("Error while preparing to send logs.", t);
                showError(parent, t.getMessage());

            }
            return false;
        }
        // No such directory, popup message.
        showError(parent, localize("sendlog.ui.error_dialog.no_such_directory", destination.getAbsolutePath()));
        return false;
    }

    /**
     * Shows an error message.
     *
     * @param parent the parent Component.
     * @param message the message.
     */
    private void showError(final Component parent, final String message) {
        JOptionPane.showMessageDialog(parent, message, localize("sendlog.ui.error_dialog.title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Displays the success dialog.
     *
     * @param parent the parent component.
     * @param destination the destination file.
     */
    private void showSuccess(final Component parent, final File destination) {
        new LogSenderSuccessDialog(parent, getTextProvider(), destination).showDialog();
    }

    /**
     * Package and copy the logs to the destination directory.
     *
     * @param destinationDir the destination directory
     * @param files the files to copy.
     * @return the File sent if every processes were going fine.
     * @throws Exception in case of critical error.
     */
    private File packageLogs(final File destinationDir, final List<File> files) throws Exception {

        // Starts from an empty working dir so leftovers from a run that failed before cleanup are
        // not zipped.
        prepareWorkingDir();

        // Copy everything to the temp folder.
        copyFiles(workingDir, files);

        // Then copy the workstation and mscope information to the folder.
        writeWorkstationInfo(workingDir);
        // Failures writing either info file are only logged; the archive is still built without
        // it.
        writeMscopeInfo(workingDir);

        // List all the files in temp directory.
        final List<File> zipFileList = listFiles(workingDir);

        final File dest = buildArchiveName(destinationDir);

        // Zip file creation.
        ZipUtils.zip(workingDir, zipFileList, dest, null);

        // Clear all the zipped files.
        FileUtils2.delete(workingDir);
        // Cleanup happens only on success; after an exception the working dir stays until the next
        // prepareWorkingDir.
        return dest;
    }

    /**
     * Writes workstation information to the working directory.
     *
     * @param workingDir the working dir
     */
    private void writeWorkstationInfo(final File workingDir) {
        final Path workstationFile = Paths.get(workingDir.getAbsolutePath(), "workstationInfos.txt");
        writeLines(workstationFile, WorkstationInfoCollector.collect());
    }

    /**
     * Writes mscope information to the working directory.
     *
     * @param workingDir the working dir
     */
    private void writeMscopeInfo(final File workingDir) {
        final Path memoryFile = Paths.get(workingDir.getAbsolutePath(), "mscopeInfos.txt");
        writeLines(memoryFile, MscopeInfoCollector.collect());
    }

 
    /**
     * Writes the lines to the given file.
     *
     * @param workstationFile the file to write to
     * @param lines the lines to write
     */
    private void writeLines(final Path workstationFile, final List<String> lines) {
        try {
            Files.write(workstationFile, lines, StandardCharsets.UTF_8);
        }
        catch (IOException ioe) {
            // Logged only, so a missing info file never aborts packaging.
            LOGGER.warn("Error while writing to file (" + workstationFile + ").", ioe);
        }
    }

    /**
     * Gather a list of files.
     *
     * @param directory to check.
     * @return the list of files.
     * @throws Exception if the directory is empty.
     */
    private List<File> listFiles(final File directory) throws Exception {

        // listFiles returns null when the path is not a readable directory; that case is reported
        // like an empty one.
        final File[] files = directory.listFiles();
        if ((files == null) || (files.length == 0)) {
            final String msg = localize("sendlog.zip.no_file_to_zip", directory.getAbsolutePath());
            throw new Exception(msg);
        }
        return Arrays.asList(files);
    }

    /**
     * Copy a list of files to the target directory.
     *
     * @param workingDir the working dir
     * @param files the list of files to copy.
     * @throws IOException in case of IO error.
     */
    private void copyFiles(final File workingDir, final List<File> files) throws IOException {
        for (final File f: files) {
            // Copies keep only the file name, so same-named sources would overwrite each other;
            // all sources here come from the single temp dir.
            FileUtils2.copy(f, new File(workingDir, f.getName()));
        }
    }

    /**
     * Determines the archive name.
     *
     * @param destinationDir the destination archive
     * @return the archive name
     */
    private File buildArchiveName(final File destinationDir) {
        Date now = new Date();
        String dateStr = dateFormat.format(now);
        // The name has minute resolution, so two runs in the same minute target the same file
        // name.
        return new File(destinationDir, "Logs-" + getToolName() + "-" + dateStr + ".zip");
    }

    /**
     * Cleans the working directory.
     */
    private void prepareWorkingDir() {
        if (workingDir.exists()) {
            FileUtils2.delete(workingDir);
        }
        workingDir.mkdirs();
    }

    /**
     * Gets temporary directory.
     *
     * @return the temp directory.
     */
    private File getTempDir() {

        final File f = new File(System.getProperty("java.io.tmpdir"));
        return f;
    }

    /**
     * Find all the files that are logfiles.
     *
     * @return the list of files.
     * @throws Exception if no log file is found.
     */
    private List<File> findLogFiles() throws Exception {

        // Searches only the top level of java.io.tmpdir, not subfolders.
        final File f = new File(System.getProperty("java.io.tmpdir"));


        if (f.exists() == false) {
            String msg = localize("sendlog.zip.no_temp_dir", "java.io.tmpdir");
            throw new Exception(msg);
        }
        File[] files = f.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                // Prefix match rather than the exact log name, so any other file in the temp dir
                // starting with the prefix is packaged too.
                return name.startsWith(getFilePrefix());
            }
        });
        if ((files == null) || (files.length == 0)) {
            String msg = localize("sendlog.zip.no_log_in_dir", f.getAbsolutePath());
            throw new Exception(msg);
        }
        return Arrays.asList(files);
    }

    /**
     * @param key the key to translate.
     * @param args the optional arguments.
     * @return the translated string.
     */
    private String localize(final String key, final Object... args) {
        return getTextProvider().format(key, args);
    }

    /**
     * @return the file prefix (usually the name of the tool)
     */
    protected abstract String getFilePrefix();

    /**
     * @return the name of the tool.
     */
    protected abstract String getToolName();

    /**
     * @return the curent text provider.
     */
    protected abstract MessageFormatter getTextProvider();
}
