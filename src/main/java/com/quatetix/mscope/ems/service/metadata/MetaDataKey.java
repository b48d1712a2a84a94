package com.quatetix.mscope.ems.service.metadata;

/**
 * Names a group of meta data items in a jar: the property listing the group's entries and the folder holding them
 * ({@link #getName()}), and the file name prefix of each entry ({@link #getPrefix()}).
 */
final class MetaDataKey {

    private final String name;
    private final String prefix;

    MetaDataKey(String name, String prefix) {
        this.name = name;
        this.prefix = prefix;
    }

    String getName() {
        return name;
    }

    String getPrefix() {
        return prefix;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetaDataKey)) {
            return false;
        }
        MetaDataKey other = (MetaDataKey) o;
        return name.equals(other.name) && prefix.equals(other.prefix);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + prefix.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
