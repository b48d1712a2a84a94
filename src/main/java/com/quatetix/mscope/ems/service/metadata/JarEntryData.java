package com.quatetix.mscope.ems.service.metadata;

/**
 * One entry to write into a meta data jar: its path, its bytes and the group it belongs to (null for the jar's
 * own properties).
 */
class JarEntryData {

    private final byte[] data;
    private final String path;
    private final String group;

    JarEntryData(byte[] data, String path, String group) {
        this.data = data;
        this.path = path;
        this.group = group;
    }

    String getPath() {
        return path;
    }

    byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return path + " (" + data.length + " bytes" + (group != null ? ", group " + group : "") + ")";
    }
}
