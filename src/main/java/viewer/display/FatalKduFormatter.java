/*
 * Sends Kakadu message text to log4j at fatal level. Every formatter passes the one static
 * FatalKduMessage sink to the Kdu_message_formatter superclass, and that sink logs each text it is
 * given.
 */
package viewer.display;

import kdu_jni.KduException;
import kdu_jni.Kdu_message;
import kdu_jni.Kdu_message_formatter;

import org.apache.log4j.Logger;

/**
 * A message formatter that dumps all KDU errors to the logger
 * as fatal messages.
 *
 */
public class FatalKduFormatter extends Kdu_message_formatter {

  private static final Logger logger = Logger.getLogger(FatalKduFormatter.class);

  private static FatalKduMessage messageSink = new FatalKduMessage();

  public FatalKduFormatter() {
    super(messageSink);
  }

  private static class FatalKduMessage extends Kdu_message {

    private static final Logger logger = Logger.getLogger(FatalKduFormatter.class);

    @Override
    public void Put_text(String s) {
      logger.fatal(s);
    }

    @Override
    public void Flush(boolean b) throws KduException {
      // A flush with the flag true throws KduException, and a flush with false does nothing.
      if (b) {
        throw new KduException();
      }
    }
  }
}
