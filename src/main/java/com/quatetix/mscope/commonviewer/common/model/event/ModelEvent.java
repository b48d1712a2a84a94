package com.quatetix.mscope.commonviewer.common.model.event;

/**
 * A named event that an observable model sends to its observers ("STATE", "USER_LIST" ...).
 */
public class ModelEvent {

    private final String type;

    public ModelEvent(String type) {
        this.type = type;
    }

    /**
     * @return the name of the event
     */
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type;
    }
}
