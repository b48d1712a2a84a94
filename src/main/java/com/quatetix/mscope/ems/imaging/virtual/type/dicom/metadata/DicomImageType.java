/*
 * Holds up to four values of the DICOM Image Type attribute as enums, parsed from its string
 * values by the package-private constructor. Each value defaults to UNSUPPORTED and stays so when
 * it is missing or unrecognized. DicomLayerMetaData reads the image flavor to decide whether pixel
 * spacing applies.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * DICOM Image Type (0008,0008)
 */
public class DicomImageType implements Serializable
{
    private static final Logger logger = Logger.getLogger(DicomImageType.class);
    // Attributes
    private PixelDataCharacteristics pixelDataCharacteristics = PixelDataCharacteristics.UNSUPPORTED;
    /**
     * These UNSUPPORTED defaults are what remains when the constructor gets fewer than three
     * strings or an unknown token.
     */
    private PatientExaminationCharacteristics patientExaminationCharacteristics = PatientExaminationCharacteristics.UNSUPPORTED;
    private ImageFlavor imageFlavor = ImageFlavor.UNSUPPORTED;
    private DerivedPixelContrast derivedPixelContrast = DerivedPixelContrast.UNSUPPORTED;

    public ImageFlavor getImageFlavor()
    {
        return imageFlavor;
    }

    //#region ctors
    DicomImageType()
    {

    }

    /**
     * Values map by position: 0 pixel data, 1 examination, 2 flavor, 3 optional contrast. For
     * example, {ORIGINAL, PRIMARY, VOLUME, NONE} sets all four, while {ORIGINAL, PRIMARY} only
     * logs an error and leaves everything UNSUPPORTED.
     */
    DicomImageType(String[] strings)
    {

        if (strings.length >= 3)
        {
            this.pixelDataCharacteristics = parseEnum(PixelDataCharacteristics.class, strings[0]);
            this.patientExaminationCharacteristics = parseEnum(PatientExaminationCharacteristics.class, strings[1]);
            this.imageFlavor = parseEnum(ImageFlavor.class, strings[2]);

            if (strings.length >= 4)
            {
                this.derivedPixelContrast = parseEnum(DerivedPixelContrast.class, strings[3]);
            }
        } else
        {
            logger.error("Dicom Image Type (0008,0008) should be formed of at least 3 strings, got " + strings.length);
        }
    }

    //#endregion
    private <T extends Enum<T>> T parseEnum(Class<T> reference, String value)
    {
        try
        {
            // Enum.valueOf needs the exact, case-sensitive constant name; any other token, such as
            // a lower-case one, throws IllegalArgumentException.
            return Enum.valueOf(reference, value);
        } catch (IllegalArgumentException ex)
        {
            // Every enum here declares an UNSUPPORTED constant, so this fallback lookup cannot
            // fail for them.
            return Enum.valueOf(reference, "UNSUPPORTED");
        }
    }

    @Override
    public String toString()
    {
        return "DicomImageType{" +
                "pixelDataCharacteristics=" + pixelDataCharacteristics +
                ", patientExaminationCharacteristics=" + patientExaminationCharacteristics +
                ", imageFlavor=" + imageFlavor +
                ", derivedPixelContrast=" + derivedPixelContrast +
                '}';
    }

    //#region enums

    public enum PixelDataCharacteristics
    {
        ORIGINAL, DERIVED, MIXED, UNSUPPORTED
    }

    public enum PatientExaminationCharacteristics
    {
        PRIMARY, SECONDARY, UNSUPPORTED
    }

    public enum ImageFlavor
    {
        VOLUME, LABEL, OVERVIEW, THUMBNAIL, LOCALIZER, REGIONLOCALIZER, UNSUPPORTED
    }

    public enum DerivedPixelContrast
    {
        NONE, RESAMPLED, UNSUPPORTED
    }
}
