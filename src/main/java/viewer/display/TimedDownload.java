/*
 * Timed HTTP download used when metrics are on. It records when the request was sent, when the
 * headers arrived, and when the body started and ended, along with the header size, the bytes read
 * and two lists of progress samples, and logs them all as one line to the metrics sink. While the
 * body is read, it listens on the sink, so each event any timed download sends there adds a sample
 * to this download's receive list. The reader gets this object as its callback, and each run adds
 * a send sample.
 */
package viewer.display;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.util.IoUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class TimedDownload extends AbstractDownload implements Callback2,
        ProgressListener {

    private final StreamReader handler;
    private final MetricsSink sink;
    /**
     * Samples of (timestamp, bytes read), recorded each time the reader runs this callback.
     */
    private final List<Pair<Long, Long>> sendIntervals = new LinkedList<Pair<Long, Long>>();
    /**
     * Samples of (event value, bytes read) from sink events. The list is copy-on-write because
     * sink events may arrive from other downloads' threads.
     */
    private final List<Pair<Long, Long>> receiveIntervals = new CopyOnWriteArrayList<Pair<Long, Long>>();

    private final String urlString;
    private BufferedInput body;

    private long sendTime;
    private long headerTime;
    private long headerBytes;
    private long receiveTime;

    public TimedDownload(URL url, StreamReader reader,
            TimeoutSetting timeouts, MetricsSink sink)
            throws DownloadException {
        super(url, timeouts);
        this.handler = reader;
        this.sink = sink;
        this.urlString = url.toExternalForm();
    }

    @Override
    public void perform() throws IOException, DownloadException {
        // Set only after the reader returns. If any step throws, the finally block unregisters
        // this listener and no report is written.
        boolean completed = false;
        try {
            Connection2 conn = createConnection();
            beginSend();
            conn.open();
            HttpURLConnection connection = conn.connect();
            onHeaders(connection);
            // Wrapped so that the byte count read so far is available to the samples and to the
            // report.
            body = new FullReadInputStream(connection.getInputStream());
            beginReceive();
            handler.read(body, new ConnectionHeaders(connection), this);
            completed = true;
        } finally {
            IoUtils.closeQuietly((Closeable) this.body);
            if (!completed) {
                sink.removeListener(this);
            }
        }
        report();
    }

    protected void beginSend() {
        sendTime = nowMicros();
        this.sink.onBytes(sendTime);
    }

    protected void onHeaders(HttpURLConnection connection) {
        headerTime = nowMicros();
        sink.onBytes(headerTime);
        headerBytes = countHeaderBytes(connection);
        // Registered only after its own header event has been sent, so this download starts
        // sampling with the next event.
        sink.addListener(this);
    }

    protected void beginReceive() {
        receiveTime = nowMicros();
    }

    public void report() {
        long endTime = nowMicros();
        sink.onBytes(endTime);
        sink.removeListener(this);
        // The column order matches the header line DownloadMetrics writes: the receive samples
        // fill the chunks column and the send samples fill the increments column.
        sink.log(String
                .format("%s|%d|%d|%d|%d|%d|%d|%d|%s|%s", urlString, Thread
                        .currentThread().getId(), sendTime, headerTime,
                        headerBytes, receiveTime, body.getBytesRead(), endTime,
                        formatIntervals(receiveIntervals),
                        formatIntervals(sendIntervals)));
    }

    @Override
    public void run() {
        sendIntervals.add(new Pair<Long, Long>(nowMicros(), body.getBytesRead()));
    }

    @Override
    public void onBytes(long count) {
        receiveIntervals.add(new Pair<Long, Long>(count, body.getBytesRead()));
    }

    private static long nowMicros() {
        // nanoTime has an arbitrary origin, so these timestamps can only be compared with each
        // other within one process.
        return System.nanoTime() / 1000;
    }

    /**
     * Renders samples as from:to pairs joined by commas; for example, (100,0) and (250,4096) give
     * "100:0,250:4096". An empty list gives an empty field.
     */
    private static String formatIntervals(List<Pair<Long, Long>> intervals) {
        StringBuilder builder = new StringBuilder();
        for (Pair<Long, Long> interval : intervals) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            long from = interval.first;
            long to = interval.second;
            builder.append(from).append(":").append(to);
        }
        return builder.toString();
    }

    private static int countHeaderBytes(HttpURLConnection connection) {
        int count = 0;
        final Map<String, List<String>> headers = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // Entries with a null key, such as the status line HttpURLConnection reports, or with
            // no values are not counted. For example, Content-Type with value text/html counts
            // 12+4 plus 9+2, which is 27 bytes.
            if (entry != null && entry.getKey() != null
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                // estimate of the raw header size: name plus separators, then each value
                count += entry.getKey().length() + 4;
                for (String value : entry.getValue()) {
                    count += value.length() + 2;
                }
            }
        }
        return count;
    }

}
