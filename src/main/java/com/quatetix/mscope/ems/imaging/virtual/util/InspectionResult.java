/*
 * Wraps a FileMatch and adds getPreferredFile, which gives the matched file when the match is
 * valid and otherwise the inspected file.
 */
package com.quatetix.mscope.ems.imaging.virtual.util;

import viewer.display.FileMatch;

import java.io.File;

public class InspectionResult extends FileMatch {
  public InspectionResult(
      File file, boolean matched, boolean valid, File matchedFile, String formatName) {
    super(file, matched, valid, matchedFile, formatName);
  }

  public File getPreferredFile() {
    return isValid() ? getMatchedFile() : getFile();
  }
}
