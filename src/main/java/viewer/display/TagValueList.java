package viewer.display;

import java.util.LinkedList;
import java.util.List;

/**
 * List of field values that are all of the same type; i.e. correspond to one array-type tag
 */
class TagValueList implements TagValue {

    /**
     * Elements keep the order they were added in. Two lists are equal only when they hold equal
     * elements in the same order.
     */
    private List<TagValue> items;

    public TagValueList(){
        items = new LinkedList<TagValue>();
    }

    public synchronized void add(final TagValue entry){
        items.add(entry);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TagValueList that = (TagValueList) o;

        if (items != null ? !items.equals(that.items) : that.items != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return items != null ? items.hashCode() : 0;
    }
}
