/*
 * Opens one DICOM file as a whole image. It loads that file's layer metadata, runs the inherited
 * buildLayers on that single entry, and takes the size, magnification, resolution and properties
 * from the same file.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomLayerMetaData;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataReader;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * DicomVirtualImage that handles one DICOM file
 */
public class SingleDicomImage extends DicomVirtualImage {
  /**
   * Neither the parent's open nor super.open runs here, so no index, data files, sub-images or
   * dynamic layers are loaded. listFiles is empty, getFileSize returns 0, getSubImage returns
   * null, and getImageId returns the default manufacturer.
   */
  @Override
  public synchronized void open() throws MScopeException, IOException {
    try {
      if(!file.exists())
        throw new FileNotFoundException("File: \"" + file.getAbsolutePath() + "\" can not be found");

      SortedSet<DicomLayerMetaData> sortedMetaData = new TreeSet<>();
      DicomLayerMetaData layerMetaData = DicomMetaDataStore.loadLayerMetaData(file);
      sortedMetaData.add(layerMetaData);

      buildLayers(sortedMetaData);

      // Set basic image properties
      setDimensions(currentLayer.getWidth(), currentLayer.getHeight());
      setMagnification(currentLayer.getMagnification());
      setResolution(currentLayer.getResolution());

      addProperties(DicomMetaDataReader.readMetadata(file));

      zLevelType = levelType;
    } catch(MalformedDicomFileException e) {
      throw new MScopeException("Error while opening Dicom File " + file.getAbsolutePath(), e);
    }
  }
}
