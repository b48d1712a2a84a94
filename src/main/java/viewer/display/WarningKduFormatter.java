package viewer.display;

import kdu_jni.Kdu_message;
import kdu_jni.Kdu_message_formatter;

import org.apache.log4j.Logger;

/**
 * A message formatter that dumps all KDU errors to the logger
 * as warning messages.
 *
 */
public class WarningKduFormatter extends Kdu_message_formatter {

  private static final Logger logger = Logger.getLogger(WarningKduFormatter.class);

  public WarningKduFormatter() {
    // Each formatter gets its own sink, unlike the shared sink of the fatal formatter.
    super(new WarningKduMessage());
  }

  private static class WarningKduMessage extends Kdu_message {
    @Override
    public void Put_text(String s) {
      // Every text fragment is logged at warn level under the outer class's logger.
      logger.warn(s);
    }
  }
}
