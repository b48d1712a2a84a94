/*
 * Change event for the zoom slider that carries one of four event types along with its source.
 * Equality and hashing use both the type and the source, so two events from one source with the
 * same type act as equal keys.
 */
package com.quatetix.mscope.viewer.component.navigation.zoom;

import com.quatetix.mscope.common.util.ObjectUtils;

import javax.swing.event.ChangeEvent;

public class ZoomSliderChangeEvent extends ChangeEvent {
    private final EventType type;

    public enum EventType {
        RESET, ADJUSTING, DOWNWARD_CHANGE, UPWARD_CHANGE;
    }

    /** Constructs a ChangeEvent object.
     *  
     * @param source  the Object that is the source of the event (typically
     *                <code>this</code>)
     */

    public ZoomSliderChangeEvent(final EventType type, final Object source) {
        super(source);
        this.type = type;
    }

    /**
     * @return the type
     */
    public EventType getType() {
        return type;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        final ZoomSliderChangeEvent event = (ZoomSliderChangeEvent) other;
        // Sources are compared with equalsSafe, so two events with null sources and equal types
        // count as equal.
        return ObjectUtils.equalsSafe(getSource(), event.getSource()) && type == event.type;
    }

    @Override
    public int hashCode() {
        // Mixes the type hash with the source hash, using 0 for a null, and covers the same fields
        // that equals compares.
        return 31 * (type != null ? type.hashCode() : 0) + (getSource() != null ? getSource().hashCode() : 0);
    }

    @Override
    public String toString() {
        // Only the type is shown; the source is left out of the text.
        return "ZoomSliderChangeEvent {type: " + type + '}';
    }
}
