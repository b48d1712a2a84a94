package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class holds the metadata for a single tile 
 * image.
 * 
 * Equality is based on the column position and the row
 * position in the total pixel matrix.
 */
public class DicomTileMetaData  implements Serializable {
    /**
     * Changing fields without updating this id breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = -8093411783768882274L;

    /**
     * Index of the tile in the sequence it was read from.
     */
    private int indexInSequence;

    /**
     * Offsets of the tile in the slide coordinate system.
     */
    private double xOffsetInSlideCoordinateSystem;
    private double yOffsetInSlideCoordinateSystem;
    private double zOffsetInSlideCoordinateSystem;

    /**
     * The column position in the total pixel matrix.
     */
    private int columnPositionInTotalImagePixelMatrix;

    /**
     * The row position in the total pixel matrix.
     */
    private int rowPositionInTotalImagePixelMatrix;

    /**
     * @return the indexInSequence
     */
    public int getIndexInSequence() {
        return indexInSequence;
    }

    /**
     * @param indexInSequence the indexInSequence to set
     */
    public void setIndexInSequence(int indexInSequence) {
        this.indexInSequence = indexInSequence;
    }

    /**
     * @param xOffsetInSlideCoordinateSystem the xOffsetInSlideCoordinateSystem to set
     */
    public void setXOffsetInSlideCoordinateSystem(double xOffsetInSlideCoordinateSystem) {
        this.xOffsetInSlideCoordinateSystem = xOffsetInSlideCoordinateSystem;
    }

    /**
     * @param yOffsetInSlideCoordinateSystem the yOffsetInSlideCoordinateSystem to set
     */
    public void setYOffsetInSlideCoordinateSystem(double yOffsetInSlideCoordinateSystem) {
        this.yOffsetInSlideCoordinateSystem = yOffsetInSlideCoordinateSystem;
    }

    /**
     * @param zOffsetInSlideCoordinateSystem the zOffsetInSlideCoordinateSystem to set
     */
    public void setZOffsetInSlideCoordinateSystem(double zOffsetInSlideCoordinateSystem) {
        this.zOffsetInSlideCoordinateSystem = zOffsetInSlideCoordinateSystem;
    }

    /**
     * @return the columnPositionInTotalImagePixelMatrix
     */
    public int getColumnPositionInTotalImagePixelMatrix() {
        return columnPositionInTotalImagePixelMatrix;
    }

    /**
     * @param columnPositionInTotalImagePixelMatrix the columnPositionInTotalImagePixelMatrix to set
     */
    public void setColumnPositionInTotalImagePixelMatrix(int columnPositionInTotalImagePixelMatrix) {
        this.columnPositionInTotalImagePixelMatrix = columnPositionInTotalImagePixelMatrix;
    }

    /**
     * @return the rowPositionInTotalImagePixelMatrix
     */
    public int getRowPositionInTotalImagePixelMatrix() {
        return rowPositionInTotalImagePixelMatrix;
    }

    /**
     * @param rowPositionInTotalImagePixelMatrix the rowPositionInTotalImagePixelMatrix to set
     */
    public void setRowPositionInTotalImagePixelMatrix(int rowPositionInTotalImagePixelMatrix) {
        this.rowPositionInTotalImagePixelMatrix = rowPositionInTotalImagePixelMatrix;
    }

    /**
     * Tiles at the same matrix column and row are equal even when their index or slide offsets
     * differ, so hashed collections keep only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() means a subclass instance never equals a DicomTileMetaData.
        if (o == null || getClass() != o.getClass()) return false;
        DicomTileMetaData that = (DicomTileMetaData) o;
        return columnPositionInTotalImagePixelMatrix == that.columnPositionInTotalImagePixelMatrix &&
                rowPositionInTotalImagePixelMatrix == that.rowPositionInTotalImagePixelMatrix;
    }

    @Override
    public int hashCode() {
        // Must use exactly the same fields as equals, or hashed lookups will miss equal tiles.
        return Objects.hash(columnPositionInTotalImagePixelMatrix, rowPositionInTotalImagePixelMatrix);
    }

    @Override
    public String toString() {
        // The labels are shortened forms of the field names and are for logging only.
        return "DicomTileMetaData{" +
                "indexInSequence=" + indexInSequence +
                ", xOffset=" + xOffsetInSlideCoordinateSystem +
                ", yOffset=" + yOffsetInSlideCoordinateSystem +
                ", zOffset=" + zOffsetInSlideCoordinateSystem +
                ", pixelMatrixColumnPosition=" + columnPositionInTotalImagePixelMatrix +
                ", pixelMatrixRowPosition=" + rowPositionInTotalImagePixelMatrix +
                '}';
    }
}
