package com.quatetix.mscope.ems.imaging.virtual.type.dicom.tags;

/** The type of the Dimensions dimension organization. */
public enum DimensionOrganizationType {

  /** Plane is composed of 3D content. */
  THREE_D("3D"),

  /**
   * Each plane is a complete Xo and Yo spatial representation of the source and any specified volume.
   */
  TILED_FULL("TILED_FULL"),

  /**
   * Each plane represents only a portion of the produced Xo and Yo spatial representations as
   * specified in the Content Offset and Content Range macro attributes of the Per-frame Functional
   * Groups Sequence item.
   */
  TILED_SPARSE("TILED_SPARSE"),

  /** The type is not applicable. */
  NOT_APPLICABLE("NOT_APPLICABLE");

  private final String value;

  /** All argument constructor. */
  DimensionOrganizationType(String value) {
    this.value = value;
  }

  /**
   * Get {@link DimensionOrganizationType} with given value.
   *
   * @param value the value
   * @return {@link DimensionOrganizationType} with given value
   * @throws IllegalArgumentException if value is {@code null} or type is invalid
   */
  public static DimensionOrganizationType fromValue(String value) {
    // Null gets its own message here, because equalsIgnoreCase(null) is false and null would
    // otherwise fall through to the unknown-value error.
    if (value == null) {
      throw new IllegalArgumentException("Dimension Organization Type value cannot be null.");
    }
    for (DimensionOrganizationType organizationType : DimensionOrganizationType.values()) {
      // Matches the stored value rather than the enum name, ignoring case, so "3d" gives THREE_D
      // while "THREE_D" is rejected as unknown.
      if (organizationType.value.equalsIgnoreCase(value)) {
        return organizationType;
      }
    }
    throw new IllegalArgumentException("Unknown Dimension Organization Type, value: " + value);
  }
}
