/*
 * Builds the tile tables of one DICOM image layer: for each focal plane, a map from a "column_row"
 * pixel position string to that tile's metadata. populateTilesFromFrames reads each frame's
 * position from the dataset's Per-frame Functional Groups Sequence and groups tiles by their Z
 * offset. generateTiles instead lays out a regular grid from the layer's dimensions and keeps only
 * the frames inside this layer's concatenation range. Both clear and refill the caller's map in
 * place, and both build tile keys with tileKey.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import viewer.display.MasterIndexResult;
import viewer.display.BasicLayerMetaData;

import com.quatetix.mscope.ems.imaging.virtual.type.dicom.MalformedDicomFileException;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;

public class DicomTileGenerator {

    private static final Logger logger = Logger.getLogger(DicomTileGenerator.class);


    /**
     * Fills tiles with one map per distinct Z offset, keyed 0, 1, 2… in ascending Z order. The
     * given offsets are used only for axes that a frame item lacks.
     */
    protected static void populateTilesFromFrames(DicomObject ds,
                                                  Map<Integer, Map<String, DicomTileMetaData>> tiles,
                                                  MasterIndexResult<Double> xOffset,
                                                  MasterIndexResult<Double> yOffset,
                                                  MasterIndexResult<Double> zOffset)
        throws MalformedDicomFileException {

        // Get the full sequence - this is what makes the actual tile list
        // Per-frame Functional Groups Sequence (5200,9230)
        MasterIndexResult<DicomElement> fullSequenceResult =
            DicomMetaDataReader.findElement(ds, 0x52009230);
        if (!fullSequenceResult.isPresent()) {
            throw new MalformedDicomFileException("Required field can't be found: " +
                "PerframeFunctionalGroupsSequence");
        }

        DicomElement fullSequence = fullSequenceResult.get();
        // The caller's map is cleared only after the required sequence is found, so a missing
        // sequence leaves it unchanged.
        tiles.clear();
        // The focal planes by their Z offset, in ascending order: plane i of the tiles map is the i-th of them
        Map<Double, Map<String, DicomTileMetaData>> planes = new TreeMap<>();
        // Starts at 1 and is incremented for every item, so the fallback index is always the item
        // position plus one: the third item gets 3 even if earlier items carried their own index
        // values.
        int indexInSequenceForPreviousDimensionIndexValues = 1;

        for (int i = 0; i < fullSequence.countItems(); i++) {
            // Now process one item of the list
            DicomObject item = fullSequence.getDicomObject(i);
            // DimensionIndexValues are optional; without them the index is counted up
            int indexInSequence = indexInSequenceForPreviousDimensionIndexValues;
            // Frame Content Sequence (0020,9111) -> Dimension Index Values (0020,9157)
            MasterIndexResult<String> indexInSequenceResult =
                DicomMetaDataReader.getStringFromItem(ds, item, 0x00209111, 0x00209157);

            if (indexInSequenceResult.isPresent()) {
                // NumberUtils.toInt yields 0 for null or non-numeric text rather than throwing.
                indexInSequence = NumberUtils.toInt(indexInSequenceResult.get());
            } else {
                logger.debug("DimensionIndexValues tag not found, calculating tiles index " +
                    "manually");
            }
            // Plane Position (Slide) Sequence (0048,021A) -> X/Y/Z Offset in Slide Coordinate
            // System (0040,072A/073A/074A); missing values fall back to the given offsets.
            MasterIndexResult<Double> xOffsetResult =
                DicomMetaDataReader.getDouble(item, 0x0048021A, 0x0040072A);
            MasterIndexResult<Double> yOffsetResult =
                DicomMetaDataReader.getDouble(item, 0x0048021A, 0x0040073A);
            MasterIndexResult<Double> zOffsetResult =
                DicomMetaDataReader.getDouble(item, 0x0048021A, 0x0040074A);

            // These fields are not optional
            double xOffsetValue = (Double) DicomMetaDataReader.requireValue(
                xOffsetResult.isPresent() ? xOffsetResult : xOffset, "XOffsetInSlideCoordinateSystem");
            double yOffsetValue = (Double) DicomMetaDataReader.requireValue(
                yOffsetResult.isPresent() ? yOffsetResult : yOffset, "YOffsetInSlideCoordinateSystem");
            double zOffsetValue = (Double) DicomMetaDataReader.requireValue(
                zOffsetResult.isPresent() ? zOffsetResult : zOffset, "ZOffsetInSlideCoordinateSystem");
            // Column (0048,021E) and Row (0048,021F) Position in Total Image Pixel Matrix
            String column = DicomMetaDataReader.requireValue(
                DicomMetaDataReader.getStringFromItem(ds, item, new int[]{0x0048021A, 0x0048021E}),
                "ColumnPositionInTotal");
            String row = DicomMetaDataReader.requireValue(
                DicomMetaDataReader.getStringFromItem(ds, item, new int[]{0x0048021A, 0x0048021F}),
                "RowPositionInTotalImagePixelMatrix");
            DicomTileMetaData tile = new DicomTileMetaData();

            tile.setIndexInSequence(indexInSequence);

            tile.setXOffsetInSlideCoordinateSystem(xOffsetValue);
            tile.setYOffsetInSlideCoordinateSystem(yOffsetValue);
            tile.setZOffsetInSlideCoordinateSystem(zOffsetValue);

            // Text that does not parse becomes position 0, which still produces a tile under key
            // "0_0".
            tile.setColumnPositionInTotalImagePixelMatrix(NumberUtils.toInt(column));
            tile.setRowPositionInTotalImagePixelMatrix(NumberUtils.toInt(row));

            // Frames with exactly equal Z values share one plane. Within a plane, a second frame
            // at the same column and row replaces the first.
            Map<String, DicomTileMetaData> currentPlane = planes.computeIfAbsent(zOffsetValue, z -> new HashMap<>());
            currentPlane.put(tileKey(tile.getColumnPositionInTotalImagePixelMatrix(),
                tile.getRowPositionInTotalImagePixelMatrix()), tile);
            indexInSequenceForPreviousDimensionIndexValues++;
        }
        // TreeMap iterates in ascending Z and tiles.size() grows by one per put, so Z values 2.5
        // and 1.0 become plane 0 (1.0) and plane 1 (2.5).
        for (Map<String, DicomTileMetaData> currentPlane : planes.values()) {
            tiles.put(tiles.size(), currentPlane);
        }
    }

    /**
     * Computes tiles for a layer with a regular frame grid. Each plane's map is stored under that
     * plane's frame offset, not under its plane number.
     */
    protected static void generateTiles(BasicLayerMetaData layer,
                                        Map<Integer, Map<String, DicomTileMetaData>> tiles)
        throws MalformedDicomFileException {

        int[] frameOffsets;

        // Without volume depth there is a single plane at offset 0.
        if (layer.hasVolumeDepth()) {
            frameOffsets = layer.computeFrameOffsets();
        } else {
            frameOffsets = new int[]{0};
        }

        // Each plane needs its own offset to be used as its key in tiles.
        if (frameOffsets.length != layer.getTotalPixelMatrixPlanes()) {
            throw new MalformedDicomFileException("Mismatch between focal plane intervals " +
                "and available focal planes! [" +
                frameOffsets.length + "," + layer.getTotalPixelMatrixPlanes() + "]");
        }
        tiles.clear();

        // Counts every grid position across all planes from 0, whether or not it becomes a tile,
        // so it can be compared with this file's frame range.
        int rawSequenceNumber = 0;
        // Half-open range: with a concatenation offset of 4 and 3 frames, raw positions 4, 5 and 6
        // yield tiles.
        int sequenceFirst = layer.getConcatenationFrameOffsetNumber();
        int sequenceLast = layer.getConcatenationFrameOffsetNumber() + layer.getNumberOfFrames();

        for (int currentZLayer = 0; currentZLayer < layer.getTotalPixelMatrixPlanes();
             currentZLayer++) {

            Map<String, DicomTileMetaData> currentZLayerTiles = new HashMap<>();
            int counter = 0;

            for (int currentRow = 0; currentRow < layer.getTotalFrameRows(); currentRow++) {
                for (int currentColumn = 0; currentColumn < layer.getTotalFrameColumns();
                     currentColumn++) {
                    // The index is 1-based and runs row-major within a plane, then plane by plane:
                    // with 3 frame columns and 6 total tiles, row 1, column 2 of plane 1 gives 1*3
                    // + 3 + 1*6 = 12.
                    int sequenceNumber =
                        currentRow * layer.getTotalFrameColumns() + (currentColumn + 1) +
                            currentZLayer * layer.getTotalTiles();
                    if ((rawSequenceNumber >= sequenceFirst) &&
                        (rawSequenceNumber < sequenceLast)) {
                        // Current tile falls within the Part #10 file corresponding with this Layer
                        DicomTileMetaData tile = new DicomTileMetaData();
                        tile.setIndexInSequence(sequenceNumber);

                        tile.setXOffsetInSlideCoordinateSystem(layer.getXOffset());
                        tile.setYOffsetInSlideCoordinateSystem(layer.getYOffset());
                        tile.setZOffsetInSlideCoordinateSystem(layer.getZOffset());

                        // Positions are 1-based pixel coordinates of the tile's top-left corner:
                        // column 2 with 256-pixel-wide frames gives 2*256 + 1 = 513.
                        tile.setColumnPositionInTotalImagePixelMatrix((currentColumn *
                            layer.getImageColumns()) + 1);
                        tile.setRowPositionInTotalImagePixelMatrix((currentRow *
                            layer.getImageRows()) + 1);

                        if (logger.isDebugEnabled()) {
                            logger.debug("Generating tiles: " +
                                "sequence[" + tile.getIndexInSequence() + "]; " +
                                "MatrixColumns[" +
                                tile.getColumnPositionInTotalImagePixelMatrix() + "]; " +
                                "MatrixRows[" + tile.getRowPositionInTotalImagePixelMatrix() + "]; " +
                                "ZLevel [" + currentZLayer + "]");
                        }

                        currentZLayerTiles.put(tileKey(tile.getColumnPositionInTotalImagePixelMatrix(),
                            tile.getRowPositionInTotalImagePixelMatrix()), tile);
                        counter++;
                        // Exceeding the total is only logged; the tile is still kept.
                        if (counter > layer.getTotalTiles()) {
                            logger.error("Total tiles exceeded, counter is " + counter +
                                " and layer total tiles is " + layer.getTotalTiles());
                        }
                    }
                    rawSequenceNumber++;
                }
            }
            // Planes with no frames inside this file's range still get an empty map.
            tiles.put(frameOffsets[currentZLayer], currentZLayerTiles);
        }
    }

    /**
     * Produces keys such as "513_1", with the column first and the row second.
     */
    private static String tileKey(final int columnPositionInTotalImagePixelMatrix,
                                  final int rowPositionInTotalImagePixelMatrix) {
        return columnPositionInTotalImagePixelMatrix + "_" + rowPositionInTotalImagePixelMatrix;
    }

}
