package viewer.display;

import org.apache.log4j.Logger;

/**
 * An uncaught exception handler that hands the exceptions on to the handler installed before it; subclasses
 * handle them themselves and delegate what they do not handle.
 */
public class DelegatingExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOG = Logger.getLogger(DelegatingExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler delegate;

    /**
     * @param delegate the handler to hand the exceptions on to, or null when there was none
     */
    public DelegatingExceptionHandler(Thread.UncaughtExceptionHandler delegate) {
        this.delegate = delegate;
    }

    /**
     * Hands the exception on to the previous handler, or, without one, logs it. (Not to the thread group: without a
     * handler of its own it calls the default handler, which is this one once installed, and so on without end.)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        if (delegate != null) {
            delegate.uncaughtException(thread, exception);
        } else {
            LOG.error("Uncaught exception in " + thread, exception);
        }
    }
}
