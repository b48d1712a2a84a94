package com.quatetix.mscope.ems.service.metadata;

import java.io.File;

/**
 * Names the meta data jar of one media file: the folder the media lies in and the media's name.
 */
public final class MediaFileRef {

    private final File location;
    private final String name;

    public MediaFileRef(File location, String name) {
        this.location = location;
        this.name = name;
    }

    /** The folder of the media. */
    public File getLocation() {
        return location;
    }

    /** The name of the media. */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaFileRef)) {
            return false;
        }
        MediaFileRef other = (MediaFileRef) o;
        return location.getAbsoluteFile().equals(other.location.getAbsoluteFile()) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return 31 * location.getAbsoluteFile().hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return new File(location, name).getPath();
    }
}
