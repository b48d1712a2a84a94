/*
 * Downloads a URL through either a timed transfer, when metrics logging is enabled, or a plain
 * one, and turns failures into a DownloadException of a matching type.
 */
package viewer.display;

import com.quatetix.mscope.common.http.DownloadException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Downloads a URL and hands the response stream to a {@link StreamReader},
 * mapping failures to {@link DownloadException}s.
 */
public class Downloader {

    private static final Logger LOG = Logger.getLogger(Downloader.class);
    /**
     * Matches any message containing timeout, time out or timed out, in any letter case, for
     * example "Connection timed out".
     */
    public static final Pattern TIMEOUT_PATTERN = Pattern.compile(
            ".*(timeout|time out|timed out).*", Pattern.CASE_INSENSITIVE);
    private static final DownloadMetrics metrics = DownloadMetrics
            .getInstance();

    private static Transfer createDownload(URL url, StreamReader reader,
            TimeoutSetting timeouts) throws DownloadException {
        // Checked for each download, so enabling or resetting DownloadMetrics affects only
        // downloads started afterwards.
        if (metrics.isEnabled()) {
            return metrics.createDownload(url, reader, timeouts);
        }
        return new DirectDownload(url, reader, timeouts);
    }

    public static void download(URL url, StreamReader reader)
            throws DownloadException {
        downloadWith(url, reader, TimeoutSetting.DEFAULT);
    }

    public static void downloadWith(URL url, StreamReader reader,
            TimeoutSetting timeouts) throws DownloadException {
        if (url == null) {
            // A null URL is a silent no-op: nothing is fetched and no exception is thrown.
            return;
        }
        Transfer download = createDownload(url, reader, timeouts);
        try {
            download.perform();
        } catch (InterruptedException e) {
            // An interrupt ends the download with only a log line, and the caller sees a normal
            // return.
            LOG.info("Interrupted while downloading " + url.toExternalForm());
        } catch (ConnectException e) {
            // A connect failure whose message mentions a timeout is reported as TIMEOUT, and any
            // other as LOW_LEVEL_ERROR. This catch must come before the IOException one because
            // ConnectException is a subclass of it.
            if (TIMEOUT_PATTERN.matcher(e.getMessage()).matches()) {
                throw new DownloadException(e, DownloadException.Type.TIMEOUT);
            }
            throw new DownloadException(e, DownloadException.Type.LOW_LEVEL_ERROR);
        } catch (IOException e) {
            throw new DownloadException(e);
        } catch (DownloadException e) {
            // Rethrown unchanged so that the catch-all below does not wrap it again.
            throw e;
        } catch (Exception e) {
            // Anything else, such as a runtime exception from the reader, becomes
            // RESPONSE_HANDLING_ERROR.
            throw new DownloadException(e, DownloadException.Type.RESPONSE_HANDLING_ERROR);
        }
    }

}
