/*
 * Performs one HTTP download without timing: it opens the connection, hands the response body and
 * its headers to the stream reader, and closes the streams afterwards.
 */
package viewer.display;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DirectDownload extends AbstractDownload {

    private final StreamReader reader;

    public DirectDownload(URL url, StreamReader reader,
            TimeoutSetting settings) throws DownloadException {
        super(url, settings);
        this.reader = reader;
    }

    @Override
    public void perform() throws IOException, DownloadException {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            Connection2 conn = createConnection();
            conn.open();
            connection = conn.connect();
            in = connection.getInputStream();
            // The reader gets a no-op progress callback, because nothing is measured on this path.
            reader.read(in, new ConnectionHeaders(connection), Callback2.NO_OP);
        } catch (IOException e) {
            // On an I/O or download failure, the connection's error stream is also closed before
            // the exception is rethrown. The connection is still null if the failure came before
            // connect() returned, and closeErrorStream allows for that.
            closeErrorStream(connection);
            throw e;
        } catch (DownloadException e) {
            closeErrorStream(connection);
            throw e;
        } finally {
            // The body stream is closed on every path, whether the read succeeded or failed.
            IoUtils.closeQuietly(in);
        }
    }

    private static void closeErrorStream(HttpURLConnection connection) {
        if (connection != null) {
            IoUtils.closeQuietly(connection.getErrorStream());
        }
    }

}
