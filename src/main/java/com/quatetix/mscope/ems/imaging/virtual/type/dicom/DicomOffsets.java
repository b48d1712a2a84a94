package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

public class DicomOffsets {
  /**
   * Odd N is centred on zero: N=3, gap=10 gives -10, 0, 10. Even N starts at zero: N=4, gap=10
   * gives 0, 10, 20, 30. N <= 0 gives an empty array.
   */
  public static int[] computeOffsets(int N, int gap) {
    if (N <= 0) return new int[0];
    int[] offsets = new int[N];

    if (N % 2 != 0) {
      // Odd N: center at zero, symmetric spread
      int center = (N - 1) / 2;
      int pos = -center * gap;
      for (int i = 0; i < N; i++) {
        offsets[i] = pos;
        pos += gap;
      }
    } else {
      // Even N: start from zero, incremental spacing
      int pos = 0;
      for (int i = 0; i < N; i++) {
        offsets[i] = pos;
        pos += gap;
      }
    }
    return offsets;
  }
}
