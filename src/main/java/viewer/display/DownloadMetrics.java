/*
 * Process-wide singleton that writes one pipe-separated line per timed download to a log, and
 * passes byte events on to registered progress listeners. Timing is on only while a writer is set.
 * Downloader checks isEnabled to decide whether a download goes through TimedDownload, which
 * registers itself here while its body is read.
 */
package viewer.display;

import com.quatetix.mscope.common.http.DownloadException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Allows logging the number of bytes downloaded in order to calculate a
 * download throughput
 */
public class DownloadMetrics implements MetricsSink {

    private static final DownloadMetrics INSTANCE = new DownloadMetrics();

    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<ProgressListener>();
    /**
     * Volatile, so a writer set or cleared on one thread is seen by downloads on other threads;
     * null means metrics are off.
     */
    private volatile PrintWriter writer = null;

    public static DownloadMetrics getInstance() {
        return INSTANCE;
    }

    private DownloadMetrics() {
    }

    public void setLogFile(File file) {
        try {
            setWriter(new FileWriter(file));
        } catch (IOException e) {
        }
    }

    public void setWriter(Writer writer) {
        // The previous writer is closed and the listeners are dropped first, so a new log starts
        // with no earlier downloads still attached.
        reset();
        this.writer = new PrintWriter(writer);
        this.writer
                .println("request|thread|"
                        + "sending-ts|header-ts|header-bytes|receiving-ts|payload-bytes|end-ts|"
                        + "chunks|increments");
    }

    public void reset() {
        if (writer != null) {
            writer.close();
        }
        writer = null;
        listeners.clear();
    }

    public boolean isEnabled() {
        return writer != null;
    }

    @Override
    public synchronized void log(String text) {
        // Read once, so the null check and the println use the same writer even if reset runs in
        // between.
        PrintWriter writer = this.writer;
        if (writer != null) {
            writer.println(text);
        }
    }

    @Override
    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onBytes(long count) {
        // The list is copy-on-write, so downloads can add or remove themselves while an event is
        // being delivered.
        for (ProgressListener listener : listeners) {
            listener.onBytes(count);
        }
    }

    public Transfer createDownload(URL url, StreamReader reader,
            TimeoutSetting timeouts) throws DownloadException {
        return new TimedDownload(url, reader, timeouts, this);
    }

}
