/*
 * Collects one report line per category and log handle during an ingestion and hands the lines out
 * in batches. record queues formatted lines. flushPendingLines joins them with carriage returns,
 * remembers their keys so the same pair is not queued again, and, if enabled, writes the batch to
 * a timestamped file in the output directory. The settings can be passed directly or copied from
 * another notification.
 */
package viewer.display;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImportReport
    implements IngestNotification
{
    private String outputDirectory;
    private boolean includeWarnings = false;
    private boolean writeToFile = false;
    private String fileNamePattern;

    private List<String> pendingLines = new ArrayList<String>();
    /**
     * Holds categoryId;logHandle keys of lines already flushed, while pendingLines holds lines not
     * flushed yet.
     */
    private List<String> recordedKeys = new ArrayList<String>();


    /**
     * build a import report for ingestion to file
     * @param outputDirectory
     * @param writeToFile
     * @param fileNamePattern (e.g. "report-%s.log" or null. The %s will be substituted for the current timestamp)
     * @param includeWarnings
     */
    public ImportReport(String outputDirectory, boolean writeToFile, String fileNamePattern, boolean includeWarnings) {
        this.outputDirectory = outputDirectory;
        this.includeWarnings = includeWarnings;
        this.writeToFile = writeToFile;
        this.fileNamePattern = fileNamePattern;
    }

    /**
     * Copies only the three settings from rules; nothing recorded there is carried over.
     */
    public ImportReport(String outputDirectory, IngestNotification rules) {
        this.outputDirectory = outputDirectory;
        this.includeWarnings = rules.isIncludeWarnings();
        this.writeToFile = rules.isWriteToFile();
        this.fileNamePattern = rules.getFileNamePattern();
    }


    /**
     * Joins the pending lines, marks them as recorded and writes them to a file if enabled.
     * @return the joined lines, or an empty string if nothing was pending
     * @throws IOException
     */
    @Override
    public String flushPendingLines() throws IOException {
        String report = "";
        if (!pendingLines.isEmpty()) {
            report = joinPendingLines();
            // The join has to come first, because committing clears the pending list.
            commitPendingLines();
            if (writeToFile) {
                writeReport(report);
            }
        }
        return report;
    }


    public void writeReport(String report) throws IOException {

        if (!TextUtils.isEmpty(report)) {

            // Default name used when no pattern is configured; %s is replaced by the formatted
            // current time.
            String fileNamePattern = "IngestionImport-%s.txt";

            if (!TextUtils.isEmpty(this.fileNamePattern)) {
                fileNamePattern = this.fileNamePattern;
            }

            File file = new File(FileUtils2.toDirectoryPath(outputDirectory) + String.format(fileNamePattern, FILE_TIMESTAMP_FORMAT.format(new Date())));

            // The report passes through ReportFormatter.formatReport first, which turns each
            // stored line into a message from its bundle.
            FileUtils2.writeString(file, ReportFormatter.formatReport(report));
        }
    }


    @Override
    public void record(String categoryId, String logHandle, boolean success, long timestamp, String... data) {
        // Only pairs committed by an earlier flush are skipped, so recording the same pair twice
        // before a flush queues two lines.
        if (!isRecorded(categoryId, logHandle)) {
            String result;
            if (success) result = "success";
            else result = "error";
            pendingLines.add(ReportFormatter.formatLine(categoryId, logHandle, result, timestamp, data));
        }
    }


    @Override
    public boolean isWriteToFile() {
        return writeToFile;
    }


    @Override
    public String getFileNamePattern() {
        return fileNamePattern;
    }


    @Override
    public boolean isIncludeWarnings() {
        return includeWarnings;
    }

    private boolean isRecorded(String categoryId, String logHandle) {
        // Builds the same key shape as commitPendingLines: category, then ';', then handle.
        String key = String.format("%s%s%s", categoryId, ";", logHandle);
        return recordedKeys.contains(key);
    }

    private void commitPendingLines() {
        for (String pendingLine : pendingLines) {
            // Each pending line starts with categoryId;logHandle (see ReportFormatter.formatLine),
            // so the first two segments rebuild the key that isRecorded looks for. Neither value
            // may contain ';' for this to hold.
            String key = pendingLine.split(";")[0];
            String value = pendingLine.split(";")[1];
            recordedKeys.add(String.format("%s%s%s", key, ";", value));
        }

        pendingLines.clear();
    }

    private String joinPendingLines() {
        StringBuilder sb = new StringBuilder();
        for (String pendingLine : pendingLines) {
            // Each line ends with '\r', the separator that ReportFormatter.formatReport splits on.
            sb.append(String.format("%s%s", pendingLine, "\r"));
        }

        return sb.toString();
    }

}
