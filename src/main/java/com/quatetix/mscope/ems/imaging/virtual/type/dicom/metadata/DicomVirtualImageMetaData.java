/*
 * Collects the layers of one virtual image. addLayer sends secondary images to their own list; for
 * other layers that DicomMetaDataReader judges part of this image, it records the data and
 * metadata file paths. The first accepted layer fixes the series UID, frame of reference and name,
 * and later layers are checked against them. The index file is named by the SHA-1 hex of the
 * series UID with the dcmindex extension and placed in directoryPath.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Represents DICOM meta data for a virtual image
 *
 * This object holds the data and meta data files of the layers that belong
 * to the virtual image, as well as its secondary images.
 */
public class DicomVirtualImageMetaData implements DicomMetaData {
    private static final long serialVersionUID = 4473481230071026519L;

    private static final Logger LOGGER = Logger.getLogger(DicomVirtualImageMetaData.class);

    private SortedSet<File> dataFilePathList = new TreeSet<>();

    private SortedSet<File> metadataFilePathList = new TreeSet<>();

    private List<DicomSecondaryImageMetaData> secondaryimages = new ArrayList<>();

    /**
     * Keeps this placeholder until the first non-secondary layer is accepted, after which it
     * equals that layer's series UID.
     */
    private String name = "unknown_name";

    private String seriesInstanceUid = null;

    private String frameOfReference = null;

    private String directoryPath;

    /**
     * Version stamp of the dcmindex JSON layout. Files whose recorded
     * version is lower than the current one are rewritten on load.
     */
    private int dcmIndexVersion = 3;

    @Deprecated
    DicomVirtualImageMetaData() {
        // for deserialization
    }

    /**
     * The seed file's absolute path itself is stored as directoryPath, so callers pass the
     * directory, not a file inside it.
     */
    DicomVirtualImageMetaData(File seedFile) {
        this(seedFile.getAbsolutePath());
    }

    private DicomVirtualImageMetaData(String directoryPath) {
        super();
        this.directoryPath = directoryPath;
    }

    public void addLayer(DicomLayerMetaData pathLayerComponent) {
        // Sampled before this layer is added, so it is true only until the first accepted layer's
        // paths are stored.
        boolean hasNoImagesYet = hasNoDataFiles();
        if (DicomMetaDataReader.isSecondaryImage(pathLayerComponent)) {
            DicomMetaDataReader.addSecondaryImage(pathLayerComponent,
                    secondaryimages);
            // A secondary image seen first may set the series UID, but the first accepted primary
            // layer then overwrites it, because hasNoImagesYet is still true.
            if (seriesInstanceUid == null) {
                seriesInstanceUid = pathLayerComponent.getSeriesInstanceUid();
            }
        } else if (DicomMetaDataReader.isPartOfVirtualImage(pathLayerComponent, hasNoImagesYet,
                seriesInstanceUid, frameOfReference)) {
            String layerUid = pathLayerComponent.getSeriesInstanceUid();
            String layerFrameOfReference = pathLayerComponent.getFrameOfReferenceUid();
            if (hasNoImagesYet) {
                seriesInstanceUid = layerUid;
                frameOfReference = layerFrameOfReference;
                name = seriesInstanceUid;
                LOGGER.debug("New DICOM WSI Virtual Image: " + name);
            }

            // Both sets are TreeSets, so adding a path already present leaves them unchanged.
            dataFilePathList.add(pathLayerComponent.getFile());
            metadataFilePathList.add(pathLayerComponent.getMetaDataFile());
        }
    }

    private boolean hasNoDataFiles() {
        return dataFilePathList.isEmpty();
    }


    /**
     * @return the dataFilePathList
     */
    public SortedSet<File> getDataFilePathList() {
        // Returns the live set, so changes made by a caller alter this object's state.
        return dataFilePathList;
    }

    /**
     * @return the metadataFilePathList
     */
    public SortedSet<File> getMetadataFilePathList() {
        return metadataFilePathList;
    }

    public String getSeriesInstanceUid() {
        return seriesInstanceUid;
    }

    public String getFrameOfReference() {
        return frameOfReference;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public List<DicomSecondaryImageMetaData> getSecondaryImages() {
        return secondaryimages;
    }

    public int getDcmIndexVersion() {
        return dcmIndexVersion;
    }

    public void setDcmIndexVersion(int dcmIndexVersion) {
        this.dcmIndexVersion = dcmIndexVersion;
    }

    public String getSeriesFileName() {
        return DicomMetaDataReader.sha1Hex(seriesInstanceUid);
    }

    @Override
    public File deriveMetaDataFile() {
        return new File(directoryPath, getSeriesFileName() + "." + "dcmindex");
    }

}
