package com.quatetix.mscope.ems.imaging.virtual.type.dicom.tags;

/** Enum class for describe various 2D image orientations */
public enum ImageOrientation {
  IDENTITY,
  HORIZONTAL_FLIP,
  VERTICAL_FLIP,
  ROTATION_180,
  ROTATION_90_CW,
  ROTATION_90_CCW,
  TRANSPOSE,
  ANTI_TRANSPOSE,
  UNKNOWN;

  /**
   * Translates raw Direction Cosines [Xx, Xy, Xz, Yx, Yy, Yz] into 2D display.
   *
   * @param directionCosines The raw Direction Cosines from DICOM metadata.
   * @return The corresponding 2D display transformation.
   */
  public static ImageOrientation fromDirectionCosines(double[] directionCosines) {
    // Ensure we have the 6 values required (Xx, Xy, Xz, Yx, Yy, Yz)
    if (directionCosines == null || directionCosines.length < 6) {
      // A null array or one with fewer than six values gives IDENTITY, not UNKNOWN.
      return IDENTITY; // Default safety fallback
    }

    // Extract Row (X) and Column (Y) vectors
    double xX = directionCosines[0]; // Row direction, x component
    double xY = directionCosines[1]; // Row direction, y component
    // Row direction, z component (ignored for 2D screen display)

    double yX = directionCosines[3]; // Column direction, x component
    double yY = directionCosines[4]; // Column direction, y component
    // Column direction, z component (ignored for 2D screen display)

    // Mathematical switch logic mapping vectors to display matrix
    if (xX > 0 && isNearZero(xY) && isNearZero(yX) && (yY > 0))
      return IDENTITY;

    if (xX < 0 && isNearZero(xY) && isNearZero(yX) && (yY > 0))
      return HORIZONTAL_FLIP; // Mirror Left-Right

    if (xX > 0 && isNearZero(xY) && isNearZero(yX) && (yY < 0))
      return VERTICAL_FLIP; // Mirror Up-Down

    if (xX < 0 && isNearZero(xY) && isNearZero(yX) && (yY < 0)) return ROTATION_180;

    // The z components never take part, so an oblique plane whose in-plane parts fit one of these
    // patterns is still classified.
    if (isNearZero(xX) && xY < 0 && yX > 0 && isNearZero(yY)) return ROTATION_90_CW;

    if (isNearZero(xX) && xY > 0 && yX < 0 && isNearZero(yY)) return ROTATION_90_CCW;

    if (isNearZero(xX) && xY > 0 && yX > 0 && isNearZero(yY)) return TRANSPOSE;

    if (isNearZero(xX) && xY < 0 && yX < 0 && isNearZero(yY)) return ANTI_TRANSPOSE;

    // Any other combination, including all zeros or mixed diagonal and off-diagonal parts, lands
    // here.
    return UNKNOWN;
  }

  // Helper to handle floating-point precision fuzz (e.g., treat 0.0000001 as 0)
  private static boolean isNearZero(double val) {
    // Values below 1e-6 in magnitude count as zero, so 0.0000001 is zero but 0.00001 is not.
    return Math.abs(val) < 0.000001;
  }
}
