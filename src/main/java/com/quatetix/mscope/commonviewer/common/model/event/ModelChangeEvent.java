package com.quatetix.mscope.commonviewer.common.model.event;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A change of a model of many elements: the kinds of change, and the elements added or removed.
 *
 * @param <T> the type of the elements
 */
public class ModelChangeEvent<T> extends ModelEvent2 {

    private final Map<NewMultitudeModelChangeEventType, List<T>> elements;

    /**
     * @param source   the model that changed
     * @param elements the elements per kind of element change (kinds without elements may be left out)
     * @param types    the kinds of change of the model itself
     */
    public ModelChangeEvent(Object source, Map<NewMultitudeModelChangeEventType, List<T>> elements,
                            NewModelChangeEventType... types) {
        super(source, types);
        Map<NewMultitudeModelChangeEventType, List<T>> copy =
            new EnumMap<NewMultitudeModelChangeEventType, List<T>>(NewMultitudeModelChangeEventType.class);
        for (Map.Entry<NewMultitudeModelChangeEventType, List<T>> entry : elements.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                copy.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
            }
        }
        this.elements = copy;
    }

    /**
     * @return whether elements were changed in at least one of the given ways
     */
    public boolean hasAny(NewMultitudeModelChangeEventType... kinds) {
        for (NewMultitudeModelChangeEventType kind : kinds) {
            if (elements.containsKey(kind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the elements changed in that way, in the order of the change
     */
    public List<T> getElements(NewMultitudeModelChangeEventType kind) {
        List<T> changed = elements.get(kind);
        return changed != null ? changed : Collections.<T>emptyList();
    }
}
