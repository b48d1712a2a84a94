package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import com.quatetix.mscope.common.media.SubImageType;

import java.io.File;
import java.io.Serializable;

/**
 * A secondary image (label or overview) of a DICOM whole-slide image: its kind and its file. Written to and read
 * from the series' .dcmindex file.
 */
public class DicomSecondaryImageMetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    private SubImageType type;
    private File file;

    /** For deserialization. */
    private DicomSecondaryImageMetaData() {
    }

    public DicomSecondaryImageMetaData(SubImageType type, File file) {
        this.type = type;
        this.file = file;
    }

    public SubImageType getType() {
        return type;
    }

    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return type + ": " + file;
    }
}
