package viewer.display;

import org.apache.log4j.Logger;

import com.quatetix.mscope.commonviewer.common.event.Message;

/**
 * The channel through which the parts of the directory scanner (command manager, scanner, launcher, pipeline)
 * report their progress and errors: each message is logged and becomes the current one of the message source.
 */
public class MessageBus {

    private static final Logger LOG = Logger.getLogger(MessageBus.class);

    private final MessageSource target;

    public MessageBus(MessageSource target) {
        this.target = target;
    }

    /**
     * Reports progress of the named part.
     */
    public void info(String source, String text) {
        LOG.info(source + ": " + text);
        target.setMessage(new Message(Message.Type.INFORMATION, source, text));
    }

    /**
     * Reports an error of the named part.
     */
    public void error(String source, String text) {
        LOG.error(source + ": " + text);
        target.setMessage(new Message(Message.Type.ERROR, source, text));
    }
}
