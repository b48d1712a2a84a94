package com.quatetix.mscope.viewer.component;

/**
 * The saved per-media state of one component (its media and media display models), as a versioned byte array
 * stored in a viewer state file.
 */
public interface MediaState {

    /** No saved state. */
    MediaState EMPTY = new SerializedState(0, new byte[0]);

    /**
     * @return the version of the serialization
     */
    int version();

    /**
     * @return the serialized state
     */
    byte[] data();
}
