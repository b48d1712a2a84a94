/*
 * perform runs one transfer and may fail on I/O, with a DownloadException, or by interruption.
 */
package viewer.display;

import com.quatetix.mscope.common.http.DownloadException;

import java.io.IOException;

public interface Transfer {

  void perform() throws IOException, DownloadException, InterruptedException;

}
