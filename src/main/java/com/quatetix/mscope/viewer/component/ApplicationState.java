package com.quatetix.mscope.viewer.component;

/**
 * The saved application-wide state of one component (its application and display models), as a versioned
 * byte array stored in a viewer state file.
 */
public interface ApplicationState {

    /** No saved state. */
    ApplicationState EMPTY = new SerializedState(0, new byte[0]);

    /**
     * @return the version of the serialization
     */
    int version();

    /**
     * @return the serialized state
     */
    byte[] data();
}
