package viewer.display;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * A selection of media items, of one item or (when made so) of several.
 */
public class DefaultAppContext implements AppContext {

    private static final Logger LOG = Logger.getLogger(DefaultAppContext.class);

    private final boolean multipleSelection;
    private final Set<Object> selection = new LinkedHashSet<Object>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    /**
     * @param multipleSelection whether several items may be selected at once; when false, selecting an item
     *        takes the one selected before out of the selection
     */
    public DefaultAppContext(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized boolean isSelected(Object item) {
        return selection.contains(item);
    }

    @Override
    public synchronized int getCount() {
        return selection.size();
    }

    @Override
    public synchronized List<Object> getSelection() {
        return new ArrayList<Object>(selection);
    }

    @Override
    public void setSelected(Object item, boolean selected) {
        boolean changed;
        synchronized (this) {
            if (selected) {
                if (!multipleSelection && !(selection.size() == 1 && selection.contains(item))) {
                    changed = !selection.isEmpty();
                    selection.clear();
                    changed |= selection.add(item);
                } else {
                    changed = selection.add(item);
                }
            } else {
                changed = selection.remove(item);
            }
        }
        if (changed) {
            ModelEvent2 event = new ModelEvent2(this, NewModelChangeEventType.CHANGED);
            for (Listener listener : listeners) {
                try {
                    listener.onModelEvent(event);
                } catch (RuntimeException e) {
                    LOG.error("Selection listener failed", e);
                }
            }
        }
    }
}
