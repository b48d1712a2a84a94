// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.data;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.data.Tag}: only the tags that mScope and this stand-in use
 * (numbers as in the DICOM standard, PS3.6: group in the high 16 bits, element in the low 16 bits).
 */
public final class Tag {

    public static final int TransferSyntaxUID = 0x00020010;
    public static final int SpecificCharacterSet = 0x00080005;
    public static final int SamplesPerPixel = 0x00280002;
    public static final int PhotometricInterpretation = 0x00280004;
    public static final int PlanarConfiguration = 0x00280006;
    public static final int NumberOfFrames = 0x00280008;
    public static final int Rows = 0x00280010;
    public static final int Columns = 0x00280011;
    public static final int BitsAllocated = 0x00280100;
    public static final int BitsStored = 0x00280101;
    public static final int WindowCenter = 0x00281050;
    public static final int WindowWidth = 0x00281051;
    public static final int RescaleIntercept = 0x00281052;
    public static final int RescaleSlope = 0x00281053;
    public static final int PixelData = 0x7FE00010;

    private Tag() {
    }
}
