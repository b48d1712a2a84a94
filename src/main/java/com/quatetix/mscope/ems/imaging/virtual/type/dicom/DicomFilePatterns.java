/*
 * Holds three precompiled, case-insensitive regular expressions. Each one matches a file name
 * ending in .dcm, .dcmmetadata or .dcmindex.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import java.util.regex.Pattern;

public class DicomFilePatterns {

  public static final Pattern DCM_PATTERN = Pattern.compile(".*\\.dcm$", Pattern.CASE_INSENSITIVE);

  public static final Pattern DCMMETADATA_PATTERN = Pattern.compile(".*\\.dcmmetadata$", Pattern.CASE_INSENSITIVE);

  public static final Pattern DCMINDEX_PATTERN = Pattern.compile(".*\\.dcmindex$", Pattern.CASE_INSENSITIVE);


}
