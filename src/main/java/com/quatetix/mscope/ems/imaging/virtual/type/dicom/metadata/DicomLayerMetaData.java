/*
 * Reads one DICOM instance file of a layered slide into a serializable record of identifiers,
 * pixel-matrix geometry, concatenation data, colour profile, orientation and per-tile metadata.
 * The constructor parses the file once through DicomMetaDataReader and DicomAttributeReader. It
 * runs private readers in a fixed order because later ones use fields that earlier ones set:
 * identifiers and image type first, then dimension organization, then geometry and frame counts,
 * and tiles last. When the dimension organization is NOT_APPLICABLE, only identifiers,
 * manufacturer, ICC profile and orientation are filled. Instances sort largest pixel matrix first
 * through compareTo.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import viewer.display.BasicLayerMetaData;
import viewer.display.MasterIndexResult;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.MalformedDicomFileException;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.tags.DimensionOrganizationType;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.tags.TilesOverlap;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dcm4che2.data.DicomObject;

/**
 * Raw Comparable: compareTo casts its argument, so only DicomLayerMetaData instances can be mixed
 * in one sort.
 */
public class DicomLayerMetaData implements DicomMetaData, Comparable
{
    //#region fields

    private static final Logger logger = Logger.getLogger(DicomLayerMetaData.class);
    private static final long serialVersionUID = 4585785494330885170L;

    // Metadata
    private File file;
    private File metaDataFile;
    private int dcmMetadataVersion = 3;
    private String mediaStorageSopClassUid;
    private DicomImageType imageType;

    private String sopClassUid;
    private String sopInstanceUid;
    private String studyInstanceUid;
    private String seriesInstanceUid;
    private String frameOfReferenceUid;
    /**
     * -1 marks a value not yet read; the file-reading constructor always replaces it through
     * readIdentifiers.
     */
    private int instanceNumber = -1;
    private int layerNumber = -1;

    /**
     * Chosen from the file and the image type; it decides whether the geometry readers run and
     * which branch readTiles takes.
     */
    private DimensionOrganizationType tileDimOrgType;

    // Concatenation
    private String concatenationUID;
    private String sopInstanceUidOfConcatenationSource;
    /**
     * Both stay 0, and concatenationUID stays null, when the file carries no concatenation UID;
     * the frame offset is passed on to tile generation for TILED_FULL layers.
     */
    private Integer inConcatenationNumber = 0;
    private Integer concatenationFrameOffsetNumber = 0;

    private String manufacturer;

    // Pixel Matrix
    private double micronsPerPixel;
    /**
     * Derived from micronsPerPixel by DicomAttributeReader.computeTileSizeFactor, so it is only
     * meaningful after readMicronsPerPixel has run.
     */
    private int apparentMagnification;
    private int totalPixelMatrixColumns;
    private int totalPixelMatrixRows;
    private int totalPixelMatrixFocalPlanes;
    private float imagedVolumeDepth;
    /**
     * Columns times rows as a long: e.g. 100000 x 90000 = 9,000,000,000, which is beyond int
     * range. compareLayerSize orders layers by this value.
     */
    private long totalPixelMatrixSize;

    private int tileWidth; // Columns
    private int tileHeight; // Rows

    /**
     * The Jackson annotations make both grid counts part of the JSON output.
     */
    @JsonProperty
    private int xTileCount;
    @JsonProperty
    private int yTileCount;

    /**
     * Stays null for NOT_APPLICABLE layers, because readTileOverlap is skipped for them.
     */
    private TilesOverlap tileOverlap;
    private int overlapX = 0;
    private int overlapY = 0;
    private int numberOfTiles; // derived from concatenations and number of frames
    private int tilesCountInCurrentFile; // Number of frames

    /**
     * Filled only by readTiles through DicomTileGenerator, and empty for NOT_APPLICABLE layers;
     * getTilesData hands out this same map.
     */
    private Map<Integer, Map<String, DicomTileMetaData>> tilesData = new HashMap<>();
    private boolean pixelDataProviderUrlFound;

    // ICC profile embedded in the DICOM file, null when absent, unreadable or sRGB
    ICC_Profile iccProfile;

    /**
     * Null when the orientation attribute is absent.
     */
    private double[] imageOrientationSlide;

    //#endregion

    //#region constructor
    @Deprecated
    DicomLayerMetaData()
    {
    }

    /**
     * Read failures surface as IOException and missing required attributes as
     * MalformedDicomFileException, so the constructor returns no partly built instance.
     */
    DicomLayerMetaData(File file) throws IOException, MalformedDicomFileException
    {
        this.file = file;
        // file must be assigned first, because deriveMetaDataFile builds the path from it.
        this.metaDataFile = this.deriveMetaDataFile();
        DicomObject dicomInstance = DicomMetaDataReader.readDicomObject(file);

        // calling order is important
        this.readIdentifiers(dicomInstance);
        // Needs imageType, which readIdentifiers has just set; calling this earlier would pass
        // null.
        this.tileDimOrgType = DicomAttributeReader.resolveDimensionOrganization(dicomInstance, this.imageType);

        this.manufacturer = DicomAttributeReader.readStringAttribute(dicomInstance);
        // Runs after file is assigned, because the ICC repair path logs file names.
        readIccProfile(dicomInstance);
        readOrientation(dicomInstance);

        // if the dimension organization is not applicable, no need to continue with attributes specific to Dimension Org
        if (this.tileDimOrgType != DimensionOrganizationType.NOT_APPLICABLE)
        {
            this.readTileOverlap(dicomInstance);
            // Must come before readFrameCount, which branches on concatenationUID.
            this.readConcatenation(dicomInstance);
            this.readMicronsPerPixel(dicomInstance);
            // For non-VOLUME images micronsPerPixel is 0, so the factor is computed from 0.
            this.apparentMagnification = DicomAttributeReader.computeTileSizeFactor(this.micronsPerPixel);
            this.readPixelMatrix(dicomInstance);
            // Uses the tile grid counts that readPixelMatrix has just set.
            this.readFrameCount(dicomInstance);
            // Pixel Data Provider URL (0028,7FE0)
            this.pixelDataProviderUrlFound = DicomMetaDataReader.getString(dicomInstance, new int[]{0x00287FE0})
                    .isPresent();
            // Runs last because it uses the frame count, tile size, matrix size and concatenation
            // offset set above.
            this.readTiles(dicomInstance);
        }
    }

    //#endregion

    //#region readAttributes

    private void readTileOverlap(DicomObject dicomInstance)
    {
        // TILED_FULL is fixed to NONE without reading the file; other organizations read the
        // overlap attribute by name and fall back to UNDEFINED when it is absent.
        switch (this.tileDimOrgType)
        {
            case TILED_FULL:
                this.tileOverlap = TilesOverlap.NONE;
                break;
            default:
                MasterIndexResult<String> tileOverlapValue = DicomMetaDataReader.getString(dicomInstance, new int[]{0x00480304});
                if (tileOverlapValue.isPresent())
                {
                    this.tileOverlap = TilesOverlap.fromName(tileOverlapValue.get());
                } else
                {
                    this.tileOverlap = TilesOverlap.UNDEFINED;
                }
                break;

        }
    }

    /**
     * Every attribute here passes through requireValue with its name, so all of them are treated
     * as mandatory.
     */
    @JsonIgnore
    private void readIdentifiers(DicomObject dicomInstance) throws MalformedDicomFileException
    {
        // MediaStorageSOPClassUID
        this.mediaStorageSopClassUid = DicomMetaDataReader.requireValue(DicomMetaDataReader.getString(dicomInstance, new int[]{0x00020002}), "MediaStorageSOPClassUID");
        this.sopClassUid = DicomMetaDataReader.requireValue(DicomMetaDataReader.getString(dicomInstance, new int[]{0x00080016}), "SOPClassUID");

        // Image Type
        String[] imageType = DicomMetaDataReader.requireValue(DicomMetaDataReader.getStrings(dicomInstance, 0x00080008), "ImageType");
        // Image Type is multi-valued, so its strings go to DicomImageType, which tolerates missing
        // or unknown components.
        this.imageType = new DicomImageType(imageType);

        // Identifying information
        this.sopInstanceUid = DicomMetaDataReader.requireValue(DicomMetaDataReader.getString(dicomInstance, new int[]{0x00080018}), "SOPInstanceUID");
        this.studyInstanceUid = DicomMetaDataReader.requireValue(DicomMetaDataReader.getString(dicomInstance, new int[]{0x0020000D}), "StudyInstanceUID");
        this.seriesInstanceUid = DicomMetaDataReader.requireValue(DicomMetaDataReader.getString(dicomInstance, new int[]{0x0020000E}), "SeriesInstanceUID");

        // Frame Of Reference UID
        this.frameOfReferenceUid = DicomMetaDataReader.requireValue(DicomMetaDataReader.getString(dicomInstance, new int[]{0x00200052}), "FrameOfReferenceUID");

        // InstanceNumber
        this.instanceNumber = DicomMetaDataReader.requireValue(DicomMetaDataReader.getInteger(dicomInstance, 0x00200013), "InstanceNumber");
    }

    private void readConcatenation(DicomObject dicomInstance) throws MalformedDicomFileException
    {
        // Without a Concatenation UID the layer is a single file: the method returns early and
        // keeps the defaults. When the UID is present, the other three concatenation attributes
        // are required.
        MasterIndexResult<String> concatenationUidValue = DicomMetaDataReader.getString(dicomInstance, new int[]{0x00209161});
        if (concatenationUidValue.isPresent() == false)
        {
            return;
        }
        this.concatenationUID = concatenationUidValue.get();
        this.sopInstanceUidOfConcatenationSource = DicomMetaDataReader.requireValue(DicomMetaDataReader.getString(dicomInstance, new int[]{0x00200242}),
                "SOPInstanceUIDOfConcatenationSource");
        this.inConcatenationNumber = DicomMetaDataReader.requireValue(DicomMetaDataReader.getInteger(dicomInstance, 0x00209162), "InconcatenationNumber");
        this.concatenationFrameOffsetNumber = DicomMetaDataReader.requireValue(DicomMetaDataReader.getInteger(dicomInstance, 0x00209228), "ConcatenationFrameOffsetNumber");
    }

    @JsonIgnore // resolved from file
    private void readMicronsPerPixel(DicomObject dicomInstance) throws MalformedDicomFileException
    {
        // Only VOLUME images take a pixel spacing; label, overview and every other flavor get 0.
        if (this.imageType.getImageFlavor() == DicomImageType.ImageFlavor.VOLUME)
        {
            this.micronsPerPixel = DicomAttributeReader.getPixelSpacing(dicomInstance);
        } else
        {
            this.micronsPerPixel = 0;
        }
    }

    private void readPixelMatrix(DicomObject dicomInstance) throws MalformedDicomFileException
    {
        this.totalPixelMatrixColumns = DicomMetaDataReader.requireValue(DicomMetaDataReader.getInteger(dicomInstance, 0x00480006), "TotalPixelMatrixColumns");
        this.totalPixelMatrixRows = DicomMetaDataReader.requireValue(DicomMetaDataReader.getInteger(dicomInstance, 0x00480007), "TotalPixelMatrixRows");
        // Compute the total pixel matrix size
        this.totalPixelMatrixSize = DicomAttributeReader.multiplyToLong(totalPixelMatrixColumns, totalPixelMatrixRows);

        MasterIndexResult<Integer> totalPixelMatrixFocalPlanes = DicomMetaDataReader.getInteger(dicomInstance, 0x00480303);
        // A missing focal-plane count is read as a single plane.
        this.totalPixelMatrixFocalPlanes = totalPixelMatrixFocalPlanes.isPresent() ? totalPixelMatrixFocalPlanes.get() : 1;
        MasterIndexResult<Float> imagedVolumeDepthValue = DicomMetaDataReader.getFloat(dicomInstance, 0x00480003);
        if (imagedVolumeDepthValue.isPresent())
        {
            // Depth stays 0 when the attribute is absent or the reader yields null.
            this.imagedVolumeDepth = imagedVolumeDepthValue.get() != null ? imagedVolumeDepthValue.get() : 0;
        }
        this.tileWidth = DicomMetaDataReader.requireValue(DicomMetaDataReader.getInteger(dicomInstance, 0x00280011), "Columns");
        this.tileHeight = DicomMetaDataReader.requireValue(DicomMetaDataReader.getInteger(dicomInstance, 0x00280010), "Rows");
        this.xTileCount = DicomAttributeReader.ceilDivide(this.totalPixelMatrixColumns, this.tileWidth);
        this.yTileCount = DicomAttributeReader.floorDivide(this.totalPixelMatrixRows, this.tileHeight);
    }

    @JsonIgnore
    private void readFrameCount(DicomObject dicomInstance) throws MalformedDicomFileException
    {
        // NumberOfFrames is required and counts only the frames stored in this file.
        int frameCount = DicomMetaDataReader.requireValue(DicomMetaDataReader.getInteger(dicomInstance, 0x00280008), "NumberOfFrames");
        this.tilesCountInCurrentFile = frameCount;

        // Without concatenation this file holds every frame. With concatenation, the layer total
        // comes from the tile grid: e.g. 4 columns by 3 rows of tiles give 12, even if this file
        // stores fewer.
        if (TextUtils.isEmpty(this.concatenationUID))
        {
            this.numberOfTiles = frameCount;
        } else
        {
            this.numberOfTiles = this.xTileCount * this.yTileCount;
        }
    }

    private void readOrientation(DicomObject dicomInstance)
    {
        // Read Image Orientation (Slide)
        MasterIndexResult<double[]> imageOrientation = DicomMetaDataReader.getDoubles(dicomInstance, 0x00480102);
        this.imageOrientationSlide = imageOrientation.isPresent() ? imageOrientation.get() : null;

    }

    /**
     * Read the ICC profile and determines if it needs to be used to correct the colors.
     * In practice, we only apply the ICC profile if it is NOT an sRGB profile.
     */
    private void readIccProfile(DicomObject dicom)
    {
        // When the reader finds no bytes, iccProfile stays null and no colour correction applies.
        MasterIndexResult<byte[]> optionalIccProfile = DicomMetaDataReader.getBytes(dicom, 0x00480105, 0x00282000);
        if (optionalIccProfile.isPresent())
        {
            logger.debug("ICCProfile found");
            ICC_Profile profile = null;
            try
            {
                // ICC_Profile.getInstance rejects malformed data with an exception, which sends
                // the bytes to decodeIccProfile for one repair attempt.
                profile = ICC_Profile.getInstance(optionalIccProfile.get());
                // from here, the ICC profile is OK, proceed.
                logger.debug("ICCProfile read OK!");
            } catch (Exception e)
            {
                profile = decodeIccProfile(optionalIccProfile.get(), e);
            }

            // A null result from the repair path means the profile is discarded.
            if (profile == null)
            {
                // there is probably something wrong with it or it was corrupted,
                // but to be on the safe side we should not try to use it.
                this.iccProfile = null;
            } else if (new ICC_ColorSpace(profile).isCS_sRGB())
            {
                // Pixels already in sRGB need no correction, so getIccProfile reports null for
                // such a profile.
                logger.debug("ICCProfile is sRGB, skipping correction");
                // Do nothing if already sRGB
                this.iccProfile = null;
            } else
            {
                this.iccProfile = profile;
            }
        } else
        {
            this.iccProfile = null;
        }
    }

    /**
     * <p>Try to decode the ICC profile data contained in {@code iccData} after a first attempt failed.</p>
     *
     * <p>If the length declared in the first 4 bytes of {@code iccData} exceeds the actual number of bytes
     * by 1 to 4, the array is zero-padded to the declared length and decoding is attempted again.
     * Otherwise the profile is considered corrupted. Errors are logged, not thrown.</p>
     *
     * @param iccData the bytes of the ICC profile.
     * @param original The original exception caught while trying to decode raw array of data.
     * @return The decoded profile, or {@code null} in case of unrecoverable error.
     */
    private ICC_Profile decodeIccProfile(byte[] iccData, Exception original)
    {
        // truly bad profile, try to decode it
        if (iccData.length >= 4)
        {
            // Reads the declared profile size as a big-endian 32-bit integer: bytes 00 00 02 30
            // give 560.
            int declaredLength = ((iccData[0] & 0xFF) << 24) |
                    ((iccData[1] & 0xFF) << 16) |
                    ((iccData[2] & 0xFF) << 8) |
                    (iccData[3] & 0xFF);
            // A positive deficit means the data is shorter than declared: a 557-byte array
            // declaring 560 gives 3.
            int deficit = declaredLength - iccData.length;

            // Zero, negative or larger gaps, and arrays under 4 bytes, fall through to the final
            // error log with the original exception.
            if (deficit >= 1 && deficit <= 4)
            {
                try
                {
                    // Arrays.copyOf fills the missing tail with zero bytes up to the declared
                    // length.
                    ICC_Profile profile = ICC_Profile.getInstance(Arrays.copyOf(iccData, declaredLength));
                    logger.warn("ICCProfile in " + file.getName() +
                            " was truncated by " + deficit + " byte(s)," +
                            " loaded successfully with padding.");
                    return profile;
                } catch (Exception e)
                {
                    logger.error("Corrupted ICCProfile in " + file.getAbsolutePath() +
                            ", padding by " + deficit + " byte(s) failed," +
                            " color correction will be skipped: " + e.getMessage());
                    return null;
                }
            }
        }
        logger.error("Corrupted ICCProfile in " + file.getAbsolutePath() +
                ", color correction will be skipped.", original);
        return null;
    }

    /**
     * Read DicomTileMetaData for TILED_FULL and TILED_SPARSE
     */
    private void readTiles(DicomObject dicomInstance) throws MalformedDicomFileException
    {
        // Build / parse TIles
        switch (this.tileDimOrgType)
        {
            case TILED_FULL:
                // The offsets and the focal plane default to 0 when the nested attributes are
                // absent.
                int xPixelMatrixOffset = DicomMetaDataReader.getOptionalInteger(dicomInstance, 0x52009229, 0x0040072A)
                        .orElse(0);
                int yPixelMatrixOffset = DicomMetaDataReader.getOptionalInteger(dicomInstance, 0x52009229, 0x0040073A)
                        .orElse(0);
                int focalPlane = DicomMetaDataReader.getOptionalInteger(dicomInstance, 0x52009229, 0x0040074A)
                        .orElse(0);

                // generateTiles receives this file's frame count plus the concatenation frame
                // offset, and writes its entries into tilesData.
                DicomTileGenerator.generateTiles(
                        new BasicLayerMetaData(
                                tilesCountInCurrentFile,
                                tileWidth,
                                tileHeight,
                                totalPixelMatrixColumns,
                                totalPixelMatrixRows,
                                totalPixelMatrixFocalPlanes,
                                imagedVolumeDepth,
                                xPixelMatrixOffset,
                                yPixelMatrixOffset,
                                focalPlane,
                                this.concatenationFrameOffsetNumber)
                        , this.tilesData);

                break;
            case TILED_SPARSE:
                // The three position results may be absent; they are passed with the whole object
                // so populateTilesFromFrames can fill tilesData.
                MasterIndexResult<Double> columnPositions = DicomMetaDataReader.getDouble(dicomInstance, 0x52009229, 0x0048021A, 0x0040072A);
                MasterIndexResult<Double> rowPositions = DicomMetaDataReader.getDouble(dicomInstance, 0x52009229, 0x0048021A, 0x0040073A);
                MasterIndexResult<Double> focalPlanes = DicomMetaDataReader.getDouble(dicomInstance, 0x52009229, 0x0048021A, 0x0040074A);
                DicomTileGenerator.populateTilesFromFrames(dicomInstance, this.tilesData, columnPositions, rowPositions, focalPlanes);
                break;
            // The constructor never reaches this case, since it skips readTiles for
            // NOT_APPLICABLE; listing it keeps that value out of the default branch.
            case NOT_APPLICABLE:
                break;
            default:
                // Any other organization aborts construction with MalformedDicomFileException.
                throw new MalformedDicomFileException("Unsupported Dimension Organization Type, provided value is " + this.tileDimOrgType);
        }
    }

    //#endregion

    //#region getters
    public int getFocalPlaneCount()
    {
        // Same value as getTotalPixelMatrixFocalPlanes, so it is 1 when the file omits the count.
        return getTotalPixelMatrixFocalPlanes();
    }

    /**
     * Compares the provided metadata instance to this instance based on the pixel matrix size,
     * larger layers first.
     *
     * @param md The metadata instance to compare this instance to
     * @return 0 if both are the same instance
     * a negative value if this object is larger than the given object
     * a positive value if this object is smaller than or as large as the given object
     */
    public int compareLayerSize(DicomLayerMetaData md)
    {
        if (this == md)
        {
            return 0;
        }
        // The arguments are swapped so larger sizes sort first: this at 8,000,000,000 against md
        // at 2,000,000,000 gives -1, placing this first.
        int c = Long.compare(md.totalPixelMatrixSize, this.totalPixelMatrixSize);
        if (c == 0)
        {
            // Equal sizes never yield 0, so two distinct layers of the same size are never treated
            // as the same.
            return 1;
        } else
        {
            return c;
        }
    }

    public String getFrameOfReferenceUid()
    {
        return frameOfReferenceUid;
    }

    public String getSeriesInstanceUid()
    {
        return seriesInstanceUid;
    }

    public String getSopClassUid()
    {
        return sopClassUid;
    }

    public String getConcatenationUid()
    {
        return concatenationUID;
    }

    public Integer getInConcatenationNumber()
    {
        return inConcatenationNumber;
    }

    public Integer getConcatenationFrameOffsetNumber()
    {
        return concatenationFrameOffsetNumber;
    }

    public int getTileCountInFile()
    {
        return tilesCountInCurrentFile;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public int getTotalPixelMatrixColumns()
    {
        return totalPixelMatrixColumns;
    }

    public int getTotalPixelMatrixRows()
    {
        return totalPixelMatrixRows;
    }

    public int getTotalPixelMatrixFocalPlanes()
    {
        return totalPixelMatrixFocalPlanes;
    }

    public boolean isPixelDataProviderUrlFound()
    {
        return pixelDataProviderUrlFound;
    }

    public int getTileWidth()
    {
        return tileWidth;
    }

    public int getTileHeight()
    {
        return tileHeight;
    }

    public File getFile()
    {
        return file;
    }

    public int getXTileCount()
    {
        return xTileCount;
    }

    public int getYTileCount()
    {
        return yTileCount;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect this instance.
     */
    public Map<Integer, Map<String, DicomTileMetaData>> getTilesData()
    {
        return tilesData;
    }

    public int getNumberOfTiles()
    {
        return numberOfTiles;
    }

    public double getMicronsPerPixel()
    {
        return micronsPerPixel;
    }

    public int getApparentMagnification()
    {
        return apparentMagnification;
    }

    public DicomImageType getImageType()
    {
        return imageType;
    }

    //#endregion

    //#region setter/getter
    @JsonIgnore
    public File getMetaDataFile()
    {
        return metaDataFile;
    }

    /**
     * Replaces the path derived in the constructor; its getter is excluded from JSON.
     */
    public void setMetaDataFile(File metaDataFile)
    {
        this.metaDataFile = metaDataFile;
    }

    public int getInstanceNumber()
    {
        return instanceNumber;
    }

    public int getOverlapX()
    {
        return overlapX;
    }

    public int getOverlapY()
    {
        return overlapY;
    }

    public int getDcmMetadataVersion()
    {
        return dcmMetadataVersion;
    }

    public ICC_Profile getIccProfile()
    {
        return iccProfile;
    }

    public double[] getImageOrientationSlide()
    {
        return imageOrientationSlide;
    }

    //#endregion

    //#region toString
    @Override
    public String toString()
    {
        // Includes the full tilesData map, so the output grows with the tile count.
        return "DicomLayerMetaData{" +
                "file=" + file +
                ", metaDataFile=" + metaDataFile +
                ", dcmMetadataVersion=" + dcmMetadataVersion +
                ", mediaStorageSopClassUid='" + mediaStorageSopClassUid + '\'' +
                ", imageType=" + imageType +
                ", sopClassUid='" + sopClassUid + '\'' +
                ", sopInstanceUid='" + sopInstanceUid + '\'' +
                ", studyInstanceUid='" + studyInstanceUid + '\'' +
                ", seriesInstanceUid='" + seriesInstanceUid + '\'' +
                ", frameOfReferenceUid='" + frameOfReferenceUid + '\'' +
                ", instanceNumber=" + instanceNumber +
                ", layerNumber=" + layerNumber +
                ", tileDimOrgType=" + tileDimOrgType +
                ", concatenationUID='" + concatenationUID + '\'' +
                ", sopInstanceUidOfConcatenationSource='" + sopInstanceUidOfConcatenationSource + '\'' +
                ", inConcatenationNumber=" + inConcatenationNumber +
                ", concatenationFrameOffsetNumber=" + concatenationFrameOffsetNumber +
                ", manufacturer='" + manufacturer + '\'' +
                ", micronsPerPixel=" + micronsPerPixel +
                ", apparentMagnification=" + apparentMagnification +
                ", totalPixelMatrixColumns=" + totalPixelMatrixColumns +
                ", totalPixelMatrixRows=" + totalPixelMatrixRows +
                ", totalPixelMatrixFocalPlanes=" + totalPixelMatrixFocalPlanes +
                ", imagedVolumeDepth=" + imagedVolumeDepth +
                ", totalPixelMatrixSize=" + totalPixelMatrixSize +
                ", tileWidth=" + tileWidth +
                ", tileHeight=" + tileHeight +
                ", xTileCount=" + xTileCount +
                ", yTileCount=" + yTileCount +
                ", tileOverlap=" + tileOverlap +
                ", overlapX=" + overlapX +
                ", overlapY=" + overlapY +
                ", numberOfTiles=" + numberOfTiles +
                ", tilesCountInCurrentFile=" + tilesCountInCurrentFile +
                ", tilesData=" + tilesData +
                ", pixelDataProviderUrlFound=" + pixelDataProviderUrlFound +
                ", iccProfile=" + iccProfile +
                ", imageOrientationSlide=" + Arrays.toString(imageOrientationSlide) +
                '}';
    }

    //#endregion

    @Override
    public File deriveMetaDataFile()
    {
        // Builds the path from file with the fixed extension dcmmetadata, which is why the
        // constructor assigns file before calling it.
        return DicomMetaDataStore.appendExtension(file, "dcmmetadata");
    }

    /**
     * Compares this object with the specified object for order, see
     * {@link #compareLayerSize(DicomLayerMetaData)}.
     *
     * @param o the object to be compared.
     * @return a negative integer, zero, or a positive integer as this object
     * is ordered before, at the same place as, or after the specified object.
     * @throws NullPointerException if the specified object is null
     * @throws ClassCastException   if the specified object's type prevents it
     *                              from being compared to this object.
     */
    @Override
    public int compareTo(Object o)
    {
        DicomLayerMetaData md = (DicomLayerMetaData) o;
        return this.compareLayerSize(md);
    }
}
