/*
 * A FileMatcher that accepts no file: findMatch returns a FileMatch built with both flags false
 * and an empty string, and matches returns false for any input.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import viewer.display.FileMatch;
import viewer.display.FileMatcher;

import java.io.File;
import java.util.regex.Pattern;

public class DicomNullFilter implements FileMatcher {
  /**
   * The class keeps no state, so this one shared instance can serve every caller.
   */
  public static final FileMatcher INSTANCE = new DicomNullFilter();

  @Override
  public FileMatch findMatch(File file, Pattern baseFileImagePattern, String fileName) {
    return new FileMatch(file, false, false, null, "");  // never matches
  }

  @Override
  public boolean matches(String fileName, Pattern imagePattern) {
    return false;  // always false
  }
}
