package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import java.awt.event.InputEvent;

/**
 * The modifier keys held down during a mouse event, from the event's extended modifier mask.
 */
public class ModifierSet {

    /** A combination of modifier keys a tool may require. */
    public enum Modifier {
        /** No modifier key held down. */
        NO_MODIFIER
    }

    private static final int KEY_MASK = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
        | InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;

    private final int modifiersEx;

    /**
     * @param modifiersEx the extended modifiers of an input event ({@link InputEvent#getModifiersEx()})
     */
    public ModifierSet(int modifiersEx) {
        this.modifiersEx = modifiersEx;
    }

    public boolean isShiftDown() {
        return (modifiersEx & InputEvent.SHIFT_DOWN_MASK) != 0;
    }

    public boolean isControlDown() {
        return (modifiersEx & InputEvent.CTRL_DOWN_MASK) != 0;
    }

    public boolean isMetaDown() {
        return (modifiersEx & InputEvent.META_DOWN_MASK) != 0;
    }

    /**
     * @return whether the keys held down are exactly the given combination
     */
    public boolean contains(Modifier modifier) {
        switch (modifier) {
            case NO_MODIFIER:
                return (modifiersEx & KEY_MASK) == 0;
            default:
                throw new IllegalArgumentException("Unknown modifier " + modifier);
        }
    }
}
