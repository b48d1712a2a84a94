package com.quatetix.mscope.viewer.component.mediastack;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSet;

/**
 * The media of a stack chosen by its identifier.
 */
class SelectedStackItem implements StackItem {

    private final MediaStackIndex stack;
    private final MediaIdentifier key;

    SelectedStackItem(MediaStackIndex stack, MediaIdentifier key) {
        this.stack = stack;
        this.key = key;
    }

    @Override
    public MediaSet getMedia() {
        return stack.findMedia(key);
    }

    @Override
    public int getIndex() {
        return stack.indexOf(key);
    }

    @Override
    public int getStackSize() {
        return stack.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SelectedStackItem)) {
            return false;
        }
        SelectedStackItem other = (SelectedStackItem) o;
        return stack.equals(other.stack) && (key == null ? other.key == null : key.equals(other.key));
    }

    @Override
    public int hashCode() {
        return 31 * stack.hashCode() + (key == null ? 0 : key.hashCode());
    }

    @Override
    public String toString() {
        return "StackItem[" + key + ", " + (getIndex() + 1) + " of " + getStackSize() + "]";
    }
}
