package viewer.display;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

import com.quatetix.mscope.commonviewer.common.model.event.ModelChangeEvent;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.model.event.NewMultitudeModelChangeEventType;

/**
 * Delivery of model change events to listeners whose listening method a {@link Notifier} knows.
 */
public final class Notifiers {

    private static final Logger LOG = Logger.getLogger(Notifiers.class);

    private Notifiers() {
    }

    /**
     * Delivers a change event to a listener of type {@code L}.
     *
     * @param <L> the type of the listeners
     * @param <T> the type of the elements of the model
     */
    public interface Notifier<L, T> {

        void deliver(L recipient, ModelChangeEvent<T> message);
    }

    /**
     * Base of the notifiers that the listener types declare.
     *
     * @param <L> the type of the listeners
     * @param <T> the type of the elements of the model
     */
    public abstract static class AbstractNotifier<L, T> implements Notifier<L, T> {
    }

    /**
     * Tells each recipient, through the notifier, that the source changed in the given ways; a recipient that
     * fails is logged and the others are still told.
     */
    public static <L, T> void deliver(Notifier<L, T> notifier, Iterable<? extends L> recipients, Object source,
                                      NewModelChangeEventType... types) {
        ModelChangeEvent<T> message = new ModelChangeEvent<T>(source,
            Collections.<NewMultitudeModelChangeEventType, List<T>>emptyMap(), types);
        for (L recipient : recipients) {
            try {
                notifier.deliver(recipient, message);
            } catch (RuntimeException e) {
                LOG.error("Listener " + recipient + " failed on " + message, e);
            }
        }
    }
}
