/*
 * Base for downloads of a single URL. createConnection picks a Connection2 that sends a GET, or a
 * POST that carries the query as its body when the URL text is long. Callers must call open first,
 * which checks the protocol and sets the method, read timeout and headers. They then call connect,
 * which sends the request and turns any status of 400 or above into a DownloadException.
 * ConnectionHeaders exposes the headers of the connected response as a HeaderSource.
 */
package viewer.display;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.util.IoUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public abstract class AbstractDownload implements Transfer {

  private final URL url;
  private final TimeoutSetting options;

  public AbstractDownload(URL url, TimeoutSetting options) {
    this.url = url;
    this.options = options;
  }

  // Long URLs are sent as a POST with the query as the request body
  protected Connection2 createConnection() {
    // The test covers the whole URL string, query included: a 1999-character URL gives a GET, and
    // one of 2000 or more gives a POST.
    if (url.toString().length() < 2000) {
      return new GetConnection(url, options);
    } else {
      return new PostConnection(url, options);
    }
  }

  private static class GetConnection implements Connection2 {

    private final URL url;
    private final TimeoutSetting options;
    private HttpURLConnection connection;

    private GetConnection(URL url, TimeoutSetting options) {
      this.url = url;
      this.options = options;
    }

    @Override
    public void open() throws IOException, DownloadException {
      // openConnection only builds a connection object whose type reflects the protocol, so any
      // URL that does not yield an HttpURLConnection is rejected here.
      final URLConnection raw = url.openConnection();
      if (!(raw instanceof HttpURLConnection)) {
        throw new DownloadException(
            "Only HTTP-based requests are currently supported", DownloadException.Type.INVALID_URL);
      }

      connection = (HttpURLConnection)(raw);
      connection.setRequestMethod("GET");
      if (options.isTimeoutSet()) {
        connection.setReadTimeout(options.getTimeoutMillis());
      } else {
        // With no configured timeout, reads wait at most 20000 ms, that is 20 seconds.
        connection.setReadTimeout(20000);
      }
      connection.setUseCaches(false);
      connection.setRequestProperty("Content-Encoding", "UTF-8");
      connection.setRequestProperty("Connection", "Keep-Alive");
    }

    @Override
    public HttpURLConnection connect() throws IOException, DownloadException {
      // connect depends on open having stored the connection, so calling it first is treated as a
      // programming error rather than a download failure.
      if (connection == null) {
        throw new IllegalStateException("Connection has not been opened yet.");
      }

      connection.connect();
      // getResponseCode sends the request if needed and reads the status. For 400 and above the
      // error stream is closed before throwing, so only the code and message travel in the
      // DownloadException.
      if (connection.getResponseCode() >= 400) {
        IoUtils.closeQuietly(connection.getErrorStream());
        throw new DownloadException(connection.getResponseMessage(), connection.getResponseCode());
      }

      return connection;
    }
  }

  private static class PostConnection implements Connection2 {

    private final URL url;
    private final TimeoutSetting options;
    private HttpURLConnection connection;

    private PostConnection(URL url, TimeoutSetting options) {
      this.url = url;
      this.options = options;
    }

    @Override
    public void open() throws IOException, DownloadException {
      // The query is left out of the address because it is sent as the body. getPort gives -1 when
      // the URL names no port, and this URL constructor treats -1 as the protocol's default port.
      final URLConnection raw = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath()).openConnection();
      if (!(raw instanceof HttpURLConnection)) {
        throw new DownloadException(
            "Only HTTP-based requests are currently supported", DownloadException.Type.INVALID_URL);
      }

      connection = (HttpURLConnection)(raw);
      connection.setRequestMethod("POST");
      if (options.isTimeoutSet()) {
        connection.setReadTimeout(options.getTimeoutMillis());
      } else {
        connection.setReadTimeout(20000);
      }
      connection.setUseCaches(false);
      connection.setRequestProperty("Content-Encoding", "UTF-8");
      // Needed so that getOutputStream can be used in connect.
      connection.setDoOutput(true);
    }

    @Override
    public HttpURLConnection connect() throws IOException, DownloadException {
      if (connection == null) {
        throw new IllegalStateException("Connection has not been opened yet.");
      }

      connection.connect();
      // The body must be written before getResponseCode, because reading the response completes
      // the request and no more output can be sent after that.
      connection.getOutputStream().write(url.getQuery().getBytes("UTF-8"));
      if (connection.getResponseCode() >= 400) {
        IoUtils.closeQuietly(connection.getErrorStream());
        throw new DownloadException(connection.getResponseMessage(), connection.getResponseCode());
      }

      return connection;
    }
  }

  protected static class ConnectionHeaders implements HeaderSource {

    private final HttpURLConnection connection;

    public ConnectionHeaders(HttpURLConnection connection) {
      this.connection = connection;
    }

    @Override
    public String getHeader(String key) {
      return connection.getHeaderField(key);
    }
  }

  /**
  * A connection to the download URL that is first opened and then connected.
  */
  protected interface Connection2 {

    /**
    * Opens a connection to the given resource.
    *
    * @throws DownloadException if the URL is not HTTP-based
    * @throws IOException       if there is an I/O exception in connection to the server
    */
    void open() throws DownloadException, IOException;

    /**
    * Connects to the opened resource.
    *
    * @return the connected HTTP connection
    * @throws DownloadException if the server returns an error response
    * @throws IOException       if there is an I/O exception in connection to the server
    */
    HttpURLConnection connect() throws DownloadException, IOException;
  }

}
