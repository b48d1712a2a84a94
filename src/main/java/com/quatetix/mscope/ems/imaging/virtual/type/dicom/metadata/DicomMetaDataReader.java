/*
 * Reads DICOM files with dcm4che2 up to, but not including, the pixel data. It then pulls typed
 * values out of the resulting data sets by following a path of tags through nested sequence items.
 * Every typed getter goes through findElement and then converts the element, returning an empty
 * MasterIndexResult when the path leads nowhere; the numeric parsers throw
 * MalformedDicomFileException on text that is not a number, and requireValue turns an empty result
 * into the same exception. Other helpers decide whether a file is a whole slide image, by
 * extension or by its Media Storage SOP Class UID, flatten a whole data set into name/value pairs,
 * sort layers into volume and secondary images, and check a volume layer against a virtual image's
 * series and frame of reference UIDs. All members are static and share no state besides the
 * logger.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import viewer.display.MasterIndexResult;

import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.MalformedDicomFileException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.ElementDictionary;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.StopTagInputHandler;
import org.dcm4che2.util.TagUtils;

public class DicomMetaDataReader {

    private static final Logger logger = Logger.getLogger(DicomMetaDataReader.class);

    /**
     * Parses the data set only up to the Pixel Data tag, so the returned object holds the
     * attributes that precede it and no pixel data; the try-with-resources closes the stream on
     * return and on any IOException.
     */
    static DicomObject readDicomObject(File file) throws IOException {
        try (DicomInputStream dis = new DicomInputStream(file)) {
            // The handler has to be installed before any read call, otherwise reading would
            // continue through the pixel data.
            applyStopTagHandler(dis);
            return dis.readDicomObject();
        }
    }

    // Read meta information only (without the whole data set) from the file.
    static DicomObject readFileMetaInformation(File file) throws IOException {
        // Uses the same stream setup as readDicomObject; isWsiFile relies on it to read
        // (0002,0002) without parsing the data set.
        try (DicomInputStream dis = new DicomInputStream(file)) {
            applyStopTagHandler(dis);
            return dis.readFileMetaInformation();
        }
    }

    private static void applyStopTagHandler(DicomInputStream dis) {
        // Stop reading at Pixel Data (7FE0,0010)
        dis.setHandler(new StopTagInputHandler(0x7FE00010));
    }

    /**
     * Decodes the found element with the Specific Character Set of ds; the result is empty both
     * when the path is not found and when the element yields no string.
     */
    static MasterIndexResult<String> getString(DicomObject ds, int... tagPath) {
        MasterIndexResult<DicomElement> elementResult = findElement(ds, tagPath);
        if (elementResult.isPresent()) {
            return toStringValue(ds, elementResult.get());
        }
        return MasterIndexResult.empty();
    }

    /**
     * Returns all values of a multi-valued element, decoded with the character set of ds; the
     * result is empty only when the path is not found.
     */
    static MasterIndexResult<String[]> getStrings(DicomObject ds, int... tagPath) {
        MasterIndexResult<DicomElement> elementResult = findElement(ds, tagPath);
        if (elementResult.isPresent()) {
            return toStringArray(ds, elementResult.get());
        }
        return MasterIndexResult.empty();
    }

    /**
     * Same parsing as getInteger but wrapped in java.util.Optional: an absent tag gives
     * Optional.empty(), text "12" gives 12, and text such as "12.5" or "abc" throws
     * MalformedDicomFileException with the NumberFormatException as cause.
     */
    static Optional<Integer> getOptionalInteger(DicomObject ds, int... tagPath)
        throws MalformedDicomFileException {
        MasterIndexResult<String> strResult = getString(ds, tagPath);
        if (strResult.isPresent()) {
            try {
                String str = strResult.get();
                return Optional.of(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                throw new MalformedDicomFileException(
                    "Can't convert value '" + strResult.get() + "' to a number.", e);
            }
        } else
            return Optional.empty();
    }

    /**
     * Integer.parseInt also rejects values outside the int range, so text "3000000000" ends in
     * MalformedDicomFileException just like non-numeric text.
     */
    static MasterIndexResult<Integer> getInteger(DicomObject ds, int... tagPath)
        throws MalformedDicomFileException {
        MasterIndexResult<String> strResult = getString(ds, tagPath);
        if (strResult.isPresent()) {
            try {
                String str = strResult.get();
                return MasterIndexResult.of(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                throw new MalformedDicomFileException(
                    "Can't convert value '" + strResult.get() + "' to a number.", e);
            }
        } else
            return MasterIndexResult.empty();
    }

    /**
     * Double.parseDouble accepts decimal and exponent forms, so "0.25" gives 0.25 and "1e3" gives
     * 1000.0; other text is reported as a malformed file, keeping the cause.
     */
    static MasterIndexResult<Double> getDouble(DicomObject ds, int... tagPath)
        throws MalformedDicomFileException {
        MasterIndexResult<String> strResult = getString(ds, tagPath);
        if (strResult.isPresent()) {
            try {
                String str = strResult.get();
                return MasterIndexResult.of(Double.parseDouble(str));
            } catch (NumberFormatException e) {
                throw new MalformedDicomFileException(
                    "Can't convert value '" + strResult.get() + "' to a number.", e);
            }
        } else
            return MasterIndexResult.empty();
    }

    /**
     * Empty only when the path is missing; the conversion to doubles is left entirely to
     * DicomElement.getDoubles.
     */
    static MasterIndexResult<double[]> getDoubles(DicomObject ds, int... tagPath) {
        MasterIndexResult<DicomElement> elementResult = findElement(ds, tagPath);
        if (elementResult.isPresent()) {
            return toDoubleArray(ds, elementResult.get());
        }
        return MasterIndexResult.empty();
    }

    /**
     * An element that is present but holds no value gives 0f rather than an empty result (see
     * toFloatValue).
     */
    static MasterIndexResult<Float> getFloat(DicomObject ds, int... tagPath) {
        MasterIndexResult<DicomElement> elementResult = findElement(ds, tagPath);
        if (elementResult.isPresent()) {
            return toFloatValue(ds, elementResult.get());
        }
        return MasterIndexResult.empty();
    }

    /**
     * Returns the element's raw value bytes with no character set decoding.
     */
    static MasterIndexResult<byte[]> getBytes(DicomObject ds, int... tagPath) {
        MasterIndexResult<DicomElement> elementResult = findElement(ds, tagPath);
        if (elementResult.isPresent()) {
            return toByteArray(ds, elementResult.get());
        }
        return MasterIndexResult.empty();
    }

    // Follows the tag path through nested sequence items; the first tag is matched at this level.
    static MasterIndexResult<DicomElement> findElement(DicomObject ds, int... tagPath) {
        // Scans only the direct elements of ds. When an element's tag equals the first path entry,
        // that element is the result if the path is used up; otherwise each item of its sequence
        // is searched recursively with the rest of the path, and the first hit wins. Example: path
        // 0x0048021A, 0x0040072A matches the Plane Position sequence at this level and then looks
        // for the X offset inside its items. The path needs at least one tag, because tagPath[0]
        // is read for every element.
        Iterator<DicomElement> it = ds.iterator();
        while (it.hasNext()) {
            DicomElement el = it.next();
            if (el.tag() == tagPath[0]) {
                tagPath = tail(tagPath);
                if (tagPath.length == 0)
                    return MasterIndexResult.of(el);
                if (el.hasItems()) {
                    // Items are searched by increasing index, so when several items hold the tag,
                    // the value from the lowest index is returned.
                    for (int index = 0; index < el.countItems(); index++) {
                        MasterIndexResult<DicomElement> result =
                            findElement(el.getDicomObject(index), tagPath);
                        if (result.isPresent())
                            return MasterIndexResult.of(result.get());
                    }
                }
            }
        }
        return MasterIndexResult.empty();
    }

    /**
     * Copies all tags but the first; a one-tag path yields an empty array, which findElement takes
     * as "found".
     */
    private static int[] tail(int[] tagPath) {
        return Arrays.copyOfRange(tagPath, 1, tagPath.length);
    }

    /**
     * A null string from the element becomes an empty result, so callers only need to check
     * isPresent.
     */
    private static MasterIndexResult<String> toStringValue(DicomObject ds, DicomElement el) {
        if (ds != null && el != null) {
            String out = el.getString(ds.getSpecificCharacterSet(), false);
            return out == null ? MasterIndexResult.empty() : MasterIndexResult.of(out);
        } else
            return MasterIndexResult.empty();
    }

    private static MasterIndexResult<String[]> toStringArray(DicomObject ds, DicomElement el) {
        if (ds != null && el != null) {
            String[] out = el.getStrings(ds.getSpecificCharacterSet(), false);
            return MasterIndexResult.of(out);
        } else
            return MasterIndexResult.empty();
    }

    private static MasterIndexResult<double[]> toDoubleArray(DicomObject ds, DicomElement el) {
        if (ds != null && el != null) {
            double[] out = el.getDoubles(false);
            return MasterIndexResult.of(out);
        } else
            return MasterIndexResult.empty();
    }

    /**
     * Null ds or el gives an empty result; an element with no value gives 0f, so callers cannot
     * tell an empty value from a stored zero.
     */
    private static MasterIndexResult<Float> toFloatValue(DicomObject ds, DicomElement el) {
        if (ds != null && el != null) {
            Float value = el.isEmpty() ? 0f : el.getFloat(false);
            return MasterIndexResult.of(value);
        } else
            return MasterIndexResult.empty();
    }

    private static MasterIndexResult<byte[]> toByteArray(DicomObject ds, DicomElement el) {
        if (ds != null && el != null) {
            byte[] out = el.getBytes();
            return MasterIndexResult.of(out);
        } else
            return MasterIndexResult.empty();
    }

    /**
     * Searches only inside item, such as one item of a per-frame group, but decodes text with the
     * Specific Character Set of dicomObject, the enclosing data set.
     */
    static MasterIndexResult<String> getStringFromItem(DicomObject dicomObject, DicomObject item,
                                                       int... tagPath) {
        MasterIndexResult<DicomElement> elementResult = findElement(item, tagPath);
        if (elementResult.isPresent()) {
            return toStringValue(dicomObject, elementResult.get());
        }
        return MasterIndexResult.empty();
    }

    /**
     * Unwraps a present result or fails with a message naming the field, e.g. "Required field
     * can't be found: RowPositionInTotalImagePixelMatrix".
     */
    static <T> T requireValue(MasterIndexResult<T> masterIndexResult, String name)
        throws MalformedDicomFileException {
        if (masterIndexResult.isPresent()) {
            return masterIndexResult.get();
        } else {
            throw new MalformedDicomFileException("Required field can't be found: " + name);
        }
    }

    /**
     * Checks whether the file is a DICOM WSI file: either a DICOM index file, or a DICOM file
     * whose Media Storage SOP Class UID is the one of a whole slide image.
     *
     * @param file the file to check
     * @return true, if the file is a DICOM WSI file
     * @throws IOException if the file meta information can't be read
     */
    public static boolean isWsiFile(File file) throws IOException {
        // The extension alone decides the first branch: a file whose extension matches "dcmindex"
        // counts as WSI without being opened, only a "dcm" file is opened to read its meta
        // information, and every other extension gives false.
        String extension = FilenameUtils.getExtension(file.getName());
        if (isDcmIndexExtension(extension)) {
            return true;
        } else if (isDcmExtension(extension)) {
            // Media Storage SOP Class UID (0002,0002)
            MasterIndexResult<String> masterIndexResult =
                getString(readFileMetaInformation(file),
                    new int[]{0x00020002});
            // A .dcm file without (0002,0002) is treated as not WSI instead of raising an error.
            if (masterIndexResult.isPresent()) {
                return isWsiSopClass(masterIndexResult.get());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static boolean isDcmIndexExtension(String extension) {
        return TextUtils.matches(extension, "dcmindex");
    }

    private static boolean isDcmExtension(String extension) {
        return TextUtils.matches(extension, "dcm");
    }

    /**
     * The same UID test decides, in isPartOfVirtualImage, whether a layer belongs to a virtual
     * image.
     */
    private static boolean isWsiSopClass(String sopClass) {
        return TextUtils.matches(sopClass, "1.2.840.10008.5.1.4.1.1.77.1.6");
    }

    /**
     * Reads the data set without pixel data and returns each leaf element as a name/value pair.
     */
    public static List<NamedValue> readMetadata(File file) throws IOException {
        return flattenElements(readDicomObject(file));
    }

    /**
     * Sequence elements add no entry of their own; each of their items is flattened recursively
     * and its pairs are appended in place. Nested values therefore appear in the list with no hint
     * of the sequence they came from, and names may repeat. Leaf values are decoded with the
     * character set of the object being flattened at that level.
     */
    private static List<NamedValue> flattenElements(DicomObject dcm) {
        List<NamedValue> list = new ArrayList<>();
        Iterator<DicomElement> it = dcm.iterator();
        while (it.hasNext()) {
            DicomElement el = (DicomElement) it.next();
            if (el.hasItems()) {
                for (int index = 0; index < el.countItems(); index++)
                    if (el.hasDicomObjects())
                        list.addAll(flattenElements(el.getDicomObject(index)));
            } else {
                String value = el.getString(dcm.getSpecificCharacterSet(), false);
                String name = dcm.nameOf(el.tag());
                // Tags missing from the dictionary are named by their numeric tag text, so such
                // elements still get a label that tells them apart.
                if (ElementDictionary.getUnkown().equals(name))
                    name = TagUtils.toString(el.tag());
                list.add(new ImmutableNameValuePair(name, value));
            }
        }
        return list;
    }

    /**
     * Maps LABEL to SubImageType.LABEL and OVERVIEW to SubImageType.MACRO, appending one entry per
     * call. Any other flavor, including VOLUME, throws IllegalArgumentException, so callers should
     * check isSecondaryImage first.
     */
    static void addSecondaryImage(DicomLayerMetaData layerMetaData,
                                  List<DicomSecondaryImageMetaData> addTo) {
        DicomImageType.ImageFlavor imageFlavor = layerMetaData.getImageType().getImageFlavor();
        final SubImageType type;
        if (imageFlavor == DicomImageType.ImageFlavor.LABEL) {
            type = SubImageType.LABEL;
        } else if (imageFlavor == DicomImageType.ImageFlavor.OVERVIEW) {
            type = SubImageType.MACRO;
        } else {
            throw new IllegalArgumentException("Unsupported secondary image type: " + imageFlavor);
        }
        File file = layerMetaData.getFile();
        addTo.add(new DicomSecondaryImageMetaData(type, file));
    }

    /**
     * True for exactly the two flavors that addSecondaryImage accepts.
     */
    static boolean isSecondaryImage(DicomLayerMetaData layer) {
        DicomImageType.ImageFlavor imageFlavor = layer.getImageType().getImageFlavor();
        return imageFlavor == DicomImageType.ImageFlavor.OVERVIEW ||
            imageFlavor == DicomImageType.ImageFlavor.LABEL;
    }

    /**
     * Method determines if the given DICOM Wsi image is part of a DICOM WSI Virtual image
     *
     * @param layerFile                  the layer to check
     * @param allowUnassociated          if true, series and frame of reference UIDs are not compared
     * @param virtualSeriesUID           series instance UID of the virtual image
     * @param virtualFrameOfReferenceUID frame of reference UID of the virtual image
     * @return true, if the layer is part of the virtual image
     */
    static boolean isPartOfVirtualImage(DicomLayerMetaData layerFile,
                                        boolean allowUnassociated,
                                        String virtualSeriesUID,
                                        String virtualFrameOfReferenceUID) {
        String absolutePath = layerFile.getFile().getAbsolutePath();
        String sopClass = layerFile.getSopClassUid();
        DicomImageType imageType = layerFile.getImageType();
        DicomImageType.ImageFlavor flavor = imageType.getImageFlavor();

        // The checks run in a fixed order (flavor, then SOP Class UID, then the UIDs), and the
        // first failure returns false, so a non-volume layer is rejected before its SOP class is
        // looked at.
        if (flavor != DicomImageType.ImageFlavor.VOLUME) {
            logger.debug("The image type (0008,0008) of file " +
                absolutePath +
                " is NOT 'volume'. Will be processed as a secondary image.");
            return false;
        }

        if (!isWsiSopClass(sopClass)) {
            logger.debug("File " +
                absolutePath +
                " is NOT part of a DICOM WSI Virtual Image. SOP Class UID doesn't match the UID " +
                "of a WSI.");
            return false;
        }

        // With allowUnassociated set, the series and frame of reference UIDs are not compared, so
        // any volume layer with the WSI SOP class passes.
        if (!allowUnassociated && !matchesVirtualImage(layerFile, virtualSeriesUID,
            virtualFrameOfReferenceUID)) {
            return false;
        }

        // The logged id falls back to the layer's own series UID when virtualSeriesUID is null,
        // e.g. when the method is called with allowUnassociated and no virtual image UIDs.
        String id = virtualSeriesUID != null ? virtualSeriesUID : layerFile.getSeriesInstanceUid();
        logger.debug("File " + absolutePath + " is part of DICOM WSI Virtual Image " + id);
        return true;
    }

    /**
     * Both UIDs must match. The series UID is tested first, so when both differ, only the series
     * mismatch is logged.
     */
    private static boolean matchesVirtualImage(DicomLayerMetaData layerFile,
                                               String virtualSeriesUID,
                                               String virtualFrameOfReferenceUID) {
        String seriesInstanceUid = layerFile.getSeriesInstanceUid();
        String frameOfReferenceUID = layerFile.getFrameOfReferenceUid();
        String absolutePath = layerFile.getFile().getAbsolutePath();

        boolean seriesUIDMatch = TextUtils.matches(seriesInstanceUid, virtualSeriesUID);
        boolean frameOfReferenceUIDMatch =
            TextUtils.matches(frameOfReferenceUID, virtualFrameOfReferenceUID);
        // A missing UID of the virtual image never counts as a match
        if (virtualSeriesUID == null) {
            seriesUIDMatch = false;
        }
        if (virtualFrameOfReferenceUID == null) {
            frameOfReferenceUIDMatch = false;
        }
        if (!seriesUIDMatch) {
            logger.debug("File " +
                absolutePath +
                "is NOT part of DICOM WSI Virtual Image " +
                virtualSeriesUID +
                ": Series Instance UID " +
                seriesInstanceUid +
                " doesn't match.");
            return false;
        }

        if (!frameOfReferenceUIDMatch) {
            logger.debug("File " +
                absolutePath +
                "is NOT part of DICOM WSI Virtual Image " +
                virtualSeriesUID +
                ": Frame of reference " +
                frameOfReferenceUID +
                " doesn't match the one from the Virtual Image: " +
                virtualFrameOfReferenceUID);
            return false;
        }

        return true;
    }

    /**
     * Hashes the UTF-8 bytes of the string with SHA-1 and writes each of the 20 digest bytes as
     * two lowercase hex digits, giving 40 characters; %02x formats a negative byte such as -1 as
     * "ff". A null string throws NullPointerException.
     */
    public static String sha1Hex(final String string) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");

            final byte[] messageDigest = md.digest(string.getBytes(StandardCharsets.UTF_8));

            final StringBuilder hexStr = new StringBuilder();
            for (byte b : messageDigest) {
                hexStr.append(String.format("%02x", b));
            }

            return hexStr.toString();
        } catch (final NoSuchAlgorithmException e) {
            // Every standard Java platform must provide SHA-1, so this branch is not expected to
            // run in practice.
            throw new IllegalStateException("SHA-1 not available", e);
        }
    }

    /**
     * Builds the 40-character hex digest followed by ".dcmindex", so equal inputs always map to
     * the same file name, whose extension is the one isWsiFile tests for index files.
     */
    public static String cacheFileName(String original) {
        return sha1Hex(original) + "." + "dcmindex".toLowerCase();
    }
}
