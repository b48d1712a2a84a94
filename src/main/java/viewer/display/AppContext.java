package viewer.display;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;

import java.util.List;

/**
 * The selection of media in a view (the directory scanner, the upload list): which items are selected, and
 * listeners told of each change of the selection.
 */
public interface AppContext {

    /**
     * Is told of the changes of the selection.
     */
    interface Listener {
        void onModelEvent(ModelEvent2 modelEvent);
    }

    /**
     * A listener written for selection events only.
     */
    interface SelectionListener extends Listener {
        void onSelectionEvent(ModelEvent2 event);

        @Override
        default void onModelEvent(ModelEvent2 modelEvent) {
            onSelectionEvent(modelEvent);
        }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * @return whether the item is selected
     */
    boolean isSelected(Object item);

    /**
     * @return the number of items selected
     */
    int getCount();

    /**
     * @return the items selected, in the order they were selected
     */
    List<Object> getSelection();

    /**
     * Selects the item or takes it out of the selection.
     */
    void setSelected(Object item, boolean selected);
}
