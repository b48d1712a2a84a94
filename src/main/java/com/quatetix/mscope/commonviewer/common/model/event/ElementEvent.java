package com.quatetix.mscope.commonviewer.common.model.event;

/**
 * A named event about one element of a model collection (added, removed, selected, changed); the element is
 * null when the event concerns no single element.
 */
public class ElementEvent extends ModelEvent {

    private final Object element;

    public ElementEvent(String type, Object element) {
        super(type);
        this.element = element;
    }

    @Override
    public String toString() {
        return getType() + ": " + element;
    }
}
