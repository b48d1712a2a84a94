package com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif;

import java.util.HashMap;
import java.util.Map;

/**
 * Tag table for metadata stored within {@link HamamatsuTiledImage}.<br>
 * Maps the proprietary Hamamatsu NDPI TIFF tag codes to readable names.
 */

 public final class HamamatsuTagTable {
  /**
   * Written only in the static initializer and only read afterwards.
   */
  private static final Map<Integer, String> tagNames = new HashMap<>();

  
  static {
    // Codes are Hamamatsu private tags from 65420 to 65500. The image reader uses 65426 as NDPI
    // block starts and 65421 to classify directories.
    tagNames.put(65420, "NDP.Image version");
    tagNames.put(65421, "Lens image magnification");
    tagNames.put(65422, "Physical X");
    tagNames.put(65423, "Physical Y");
    tagNames.put(65424, "Physical Z");
    tagNames.put(65425, "Tissue index");
    tagNames.put(65426, "Marker start low bytes");
    tagNames.put(65427, "User reference");
    tagNames.put(65432, "Marker start high bytes");
    tagNames.put(65434, "Filter set name");
    tagNames.put(65435, "Exposure ratio");
    tagNames.put(65436, "Red multiplier (gain)");
    tagNames.put(65437, "Green multiplier (gain)");
    tagNames.put(65438, "Blue multiplier (gain)");
    tagNames.put(65439, "Focus points (ZStack)");
    tagNames.put(65440, "Focus points region (ZStack)");
    tagNames.put(65441, "Capture mode");
    tagNames.put(65442, "Serial number (scanner)");
    tagNames.put(65444, "JPEG quality(%)");
    tagNames.put(65445, "Refocus interval (minutes) (ZStack)");
    tagNames.put(65446, "Focus offset (nm) (ZStack)");
    tagNames.put(65448, "Firmware Version (scanner)");
    tagNames.put(65449, "Metadata, scanner hardware, software and calibration info");
    tagNames.put(65450, "Label obscured");
    tagNames.put(65451, "Emission wavelength");
    tagNames.put(65453, "Lamp age (hours)");
    tagNames.put(65454, "Exposure Time (\u00b5s)");
    tagNames.put(65455, "Focus Time (seconds)");
    tagNames.put(65456, "Scan time (seconds)");
    tagNames.put(65457, "File write time (seconds)");
    tagNames.put(65458, "Fully automatic focus");
    tagNames.put(65500, "Default gamma correction");
  }

  
  /**
   * Lookup the code in the table.
   *
   * @param code code of the tag for which to retrieve name.
   * @return Returns the {@code String} name of the tag if the code is matched; otherwise if unrecognized returns
   *         {@code "Unknown Tag (" + code + ")"}.
   */

  public static String getTagName(int code) {
    // Never returns null. An unlisted code such as 12345 yields "Unknown Tag (12345)".
    return tagNames.getOrDefault(code, "Unknown Tag (" + code + ")");
  }
}
