package viewer.display;

import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;

/**
 * Base of the observable models: tells its listeners, through its notifier, which kinds of change happened.
 *
 * @param <L> the type of the listeners
 */
public abstract class AbstractModel<L> extends ObservableBase<L> {

    protected AbstractModel(Notifiers.Notifier<L, ?> notifier) {
        super(notifier);
    }

    /**
     * Tells the listeners that the model changed in the given ways.
     */
    protected void fireModelChange(NewModelChangeEventType... types) {
        notifyHandlers(types);
    }
}
