package viewer.display;

import java.util.List;

import com.quatetix.mscope.common.mediaset.MediaSetItem;

/**
 * Reads the media item chosen in a selection.
 */
public final class SelectionUtil {

    private SelectionUtil() {
    }

    /**
     * @return the media item selected last, or {@link MediaSetItem#EMPTY} when no media item is selected
     */
    public static MediaSetItem getSelectionState(AppContext selection) {
        List<Object> selected = selection.getSelection();
        for (int i = selected.size() - 1; i >= 0; i--) {
            Object item = selected.get(i);
            if (item instanceof MediaSetItem) {
                return (MediaSetItem) item;
            }
        }
        return MediaSetItem.EMPTY;
    }
}
