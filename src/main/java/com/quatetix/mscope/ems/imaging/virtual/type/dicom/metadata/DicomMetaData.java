/*
 * Contract for serializable DICOM metadata that can name its own metadata file.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import java.io.File;
import java.io.Serializable;

public interface DicomMetaData extends Serializable
{
    File deriveMetaDataFile();
}
