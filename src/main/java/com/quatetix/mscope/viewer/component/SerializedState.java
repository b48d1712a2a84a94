package com.quatetix.mscope.viewer.component;

import java.util.Arrays;

/**
 * A component state read from or written to a viewer state: the version of its serialization and its bytes.
 */
public class SerializedState implements ApplicationState, MediaState {

    private final int version;
    private final byte[] data;

    /**
     * @param version the version of the serialization
     * @param data the serialized state
     */
    public SerializedState(int version, byte[] data) {
        this.version = version;
        this.data = data;
    }

    @Override
    public int version() {
        return version;
    }

    @Override
    public byte[] data() {
        return data;
    }

    @Override
    public String toString() {
        return "SerializedState[version=" + version + ", " + (data == null ? 0 : data.length) + " bytes]";
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SerializedState)) {
            return false;
        }
        SerializedState state = (SerializedState) other;
        return version == state.version && Arrays.equals(data, state.data);
    }

    @Override
    public int hashCode() {
        return 31 * version + Arrays.hashCode(data);
    }
}
