/*
 * Static helpers that pull single values out of a dcm4che DicomObject through DicomMetaDataReader
 * and turn them into enums, strings or numbers, plus small integer arithmetic helpers.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import viewer.display.MasterIndexResult;

import com.quatetix.mscope.common.NumberUtil;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.MalformedDicomFileException;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.tags.DimensionOrganizationType;

import org.dcm4che2.data.DicomObject;

/**
 * Small stateless helpers for reading DICOM tags.
 */
public class DicomAttributeReader {

    protected static DimensionOrganizationType resolveDimensionOrganization(DicomObject obj, DicomImageType imageType) {
        // (0020,9311) Dimension Organization Type
        MasterIndexResult<String> orgType = DicomMetaDataReader.getString(obj, new int[]{2134801});
        if (orgType.isPresent()) {
            return DimensionOrganizationType.fromValue(orgType.get());
        }
        // When the tag is absent, any image flavor other than VOLUME gets NOT_APPLICABLE, and
        // VOLUME images fall through to TILED_SPARSE.
        if (imageType.getImageFlavor() != DicomImageType.ImageFlavor.VOLUME) {
            return DimensionOrganizationType.NOT_APPLICABLE;
        }
        return DimensionOrganizationType.TILED_SPARSE;
    }

    protected static String readStringAttribute(DicomObject obj) {
        // (0008,0070) Manufacturer
        MasterIndexResult<String> str = DicomMetaDataReader.getString(obj, new int[]{524400});
        // A missing tag yields the empty string rather than null, so callers need no null check.
        return str.isPresent() ? str.get() : "";
    }

    protected static double getPixelSpacing(DicomObject obj) throws MalformedDicomFileException {
        // Shared Functional Groups Sequence > Pixel Measures Sequence > Pixel Spacing
        String pixelSpacingRaw = DicomMetaDataReader.requireValue(
                DicomMetaDataReader.getString(obj, new int[]{1375769129, 2658576, 2621488}),
                "PixelSpacing");
        // Only the first backslash-separated value is used, and DICOM Pixel Spacing is in
        // millimetres, so multiplying by 1000 gives micrometres: "0.00025\0.00025" becomes 0.25.
        // An unparsable value comes back as -1 and so becomes -1000.
        return parseFirstDouble(pixelSpacingRaw) * 1000;
    }

    private static double parseFirstDouble(String raw) {
        String first = raw.split("\\\\")[0];
        double val;
        try {
            val = Double.parseDouble(first);
        } catch (NumberFormatException nfe) {
            val = -1;
        }
        return val;
    }

    protected static int computeTileSizeFactor(double pixelSpacing) {
        // The cast truncates toward zero, so a spacing of 0.5 gives 18.09792 and then 18. A
        // spacing of zero gives positive infinity, which casts to Integer.MAX_VALUE.
        return (int) (9.04896 / pixelSpacing);
    }

    protected static long multiplyToLong(int a, int b) {
        // Widening a before multiplying keeps the product exact; 100000 * 100000 = 10000000000
        // would overflow int arithmetic.
        return (long) a * b;
    }

    protected static int ceilDivide(int a, int b) {
        return NumberUtil.ceilDivide(a, b);
    }

    protected static int floorDivide(int a, int b) {
        return NumberUtil.ceilDivide(a, b);
    }
}
