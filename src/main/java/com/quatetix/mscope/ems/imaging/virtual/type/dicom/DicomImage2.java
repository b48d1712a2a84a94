/*
 * A package-private interface that joins the file-sourced, sub-image-provider and pyramid-level
 * image contracts into one DICOM image type.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import com.quatetix.mscope.ems.imaging.virtual.FileSourcedImage;
import com.quatetix.mscope.ems.imaging.virtual.PyramidLevelImage;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;

interface DicomImage2 extends FileSourcedImage, SubImageProvider, PyramidLevelImage {
  // everything is inherited
}
