package com.quatetix.mscope.viewer.component.mediastack;

import com.quatetix.mscope.common.mediaset.MediaSet;

/**
 * The media of a stack that a display shows, with its position in the stack.
 */
public interface StackItem {

    /** No stack shown. */
    StackItem EMPTY = new StackItem() {
        @Override
        public MediaSet getMedia() {
            return MediaSet.EMPTY;
        }

        @Override
        public int getIndex() {
            return -1;
        }

        @Override
        public int getStackSize() {
            return 0;
        }

        @Override
        public String toString() {
            return "StackItem.EMPTY";
        }
    };

    /**
     * @return the media shown, {@link MediaSet#EMPTY} for none
     */
    MediaSet getMedia();

    /**
     * @return its position in the stack (from 0), -1 when it is not in the stack
     */
    int getIndex();

    /**
     * @return the number of media in the stack
     */
    int getStackSize();
}
