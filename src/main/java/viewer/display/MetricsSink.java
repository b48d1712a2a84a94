/*
 * Sink for download timing events and log lines, with registered progress listeners.
 */
package viewer.display;

interface MetricsSink {

    void addListener(ProgressListener listener);

    void removeListener(ProgressListener listener);

    void onBytes(long eventTime);

    void log(String message);

}
