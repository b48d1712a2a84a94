package com.quatetix.mscope.commonviewer.common.model.event;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A change of a model, told to its listeners: the model, and the kinds of change that happened at once.
 */
public class ModelEvent2 {

    private final Object source;
    private final Set<NewModelChangeEventType> types;

    public ModelEvent2(Object source, NewModelChangeEventType... types) {
        this.source = source;
        this.types = types.length == 0 ? Collections.<NewModelChangeEventType>emptySet()
            : Collections.unmodifiableSet(EnumSet.copyOf(Arrays.asList(types)));
    }

    /**
     * @return the model that changed
     */
    public Object getSource() {
        return source;
    }

    /**
     * @return whether the event is of at least one of the given kinds
     */
    public boolean matches(NewModelChangeEventType... candidates) {
        for (NewModelChangeEventType candidate : candidates) {
            if (types.contains(candidate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + types + " from " + source;
    }
}
