package viewer.display;

import java.util.Observable;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;

/**
 * Base of the models (annotations, collaboration ...) whose observers are told of named events.
 */
public abstract class ObservableModel extends Observable implements Destroyable {

    /**
     * Tells the observers of the event of that name.
     */
    protected void fireEvent(String eventName) {
        setChanged();
        notifyObservers(new ModelEvent(eventName));
    }

    /**
     * Drops the observers.
     */
    @Override
    public void destroy() {
        deleteObservers();
    }
}
