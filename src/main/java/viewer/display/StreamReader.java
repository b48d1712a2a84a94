/*
 * Reads an input stream given a HeaderSource and a Callback2, and may fail with IOException or
 * DownloadException. NO_OP ignores all its arguments.
 */
package viewer.display;

import com.quatetix.mscope.common.http.DownloadException;

import java.io.IOException;
import java.io.InputStream;

public interface StreamReader {

  void read(final InputStream input, final HeaderSource source, final Callback2 cb)
  throws IOException, DownloadException;

  StreamReader NO_OP = new StreamReader() {
    @Override
    public void read(final InputStream input, final HeaderSource source, final Callback2 cb)
    throws IOException, DownloadException {
    }
  };
}
