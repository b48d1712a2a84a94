package com.quatetix.mscope.viewer.component.mediastack;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSet;

/**
 * The media of a stack (the children of a composite media set), by position and by frame index.
 */
public interface MediaStackIndex {

    /** No stack. */
    MediaStackIndex EMPTY = new MediaStackIndex() {
        @Override
        public int size() {
            return 0;
        }

        @Override
        public int indexOf(MediaIdentifier key) {
            return -1;
        }

        @Override
        public MediaSet findMedia(MediaIdentifier key) {
            return MediaSet.EMPTY;
        }

        @Override
        public MediaSet getMedia(int index) {
            return MediaSet.EMPTY;
        }

        @Override
        public MediaSet findMediaByKey(int key) {
            return MediaSet.EMPTY;
        }

        @Override
        public String toString() {
            return "MediaStackIndex.EMPTY";
        }
    };

    /**
     * @return the number of media in the stack
     */
    int size();

    /**
     * @return the position of the media in the stack, -1 when it is not in the stack
     */
    int indexOf(MediaIdentifier key);

    /**
     * @return the media, {@link MediaSet#EMPTY} when it is not in the stack
     */
    MediaSet findMedia(MediaIdentifier key);

    /**
     * @return the media at the position, {@link MediaSet#EMPTY} when there is none
     */
    MediaSet getMedia(int index);

    /**
     * @return the media of the frame index, {@link MediaSet#EMPTY} when there is none
     */
    MediaSet findMediaByKey(int key);
}
