package com.quatetix.mscope.ems.imaging.virtual.type.dicom.tags;

/** Enum for tiles overlap */
public enum TilesOverlap {

  /** All tiles overlap with other tiles */
  ALL,

  /** Some tiles overlap with other tiles */
  SOME,

  /** Undefined tiles overlap */
  UNDEFINED,

  /** None tiles overlap with other tiles */
  NONE;

  /**
   * Translates given name into {@link #ALL}, {@link #SOME}, {@link #UNDEFINED}, {@link #NONE}.
   *
   * @param name the name
   * @return {@link TilesOverlap} with given name
   */
  public static TilesOverlap fromName(String name) {
    for (TilesOverlap overlap : TilesOverlap.values()) {
      // Matches the constant name ignoring case; null and unrecognised names fall through to
      // UNDEFINED instead of throwing.
      if (overlap.name().equalsIgnoreCase(name)) return overlap;
    }
    return UNDEFINED;
  }
}
