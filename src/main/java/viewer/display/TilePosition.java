/*
 * Value object for a tile request. It adds inner and outer areas, two tile sets and an image
 * selection to a requested image position, and defines equality and hashing over all of them
 * together with the superclass part.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;
import com.quatetix.mscope.imaging.util.ImageSelection;

/** Requested image position together with its inner and outer areas, tile sets and image selection. */
public class TilePosition
    extends RequestedImagePositionImpl
{
    private final MediaScale innerArea;
    private final MediaScale outerArea;
    private final TileSet2 innerTileSet;
    private final TileSet2 tileSet;
    private final ImageSelection imageSelection;

    /**
     * Stores the given references as they are; no argument is checked.
     */
    public TilePosition(RequestedImagePosition imagePosition, MediaScale innerArea, MediaScale outerArea, TileSet2 innerTileSet, TileSet2 tileSet, ImageSelection imageSelection) {
        super(imagePosition);
        this.innerArea = innerArea;
        this.outerArea = outerArea;
        this.innerTileSet = innerTileSet;
        this.tileSet = tileSet;
        this.imageSelection = imageSelection;
    }

    public MediaScale getInnerArea() {
        return innerArea;
    }

    public MediaScale getOuterArea() {
        return outerArea;
    }

    public TileSet2 getInnerTileSet() {
        return innerTileSet;
    }

    public TileSet2 getTileSet() {
        return tileSet;
    }

    public ImageSelection getImageSelection() {
        return imageSelection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires exactly the same class, so an instance of a subclass never equals a
        // TilePosition; the superclass fields must also match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        TilePosition that = (TilePosition) o;

        // All five fields take part, the same fields that hashCode folds in.
        return ObjectUtils.equalsSafe(innerArea, that.innerArea)
            && ObjectUtils.equalsSafe(innerTileSet, that.innerTileSet)
            && ObjectUtils.equalsSafe(outerArea, that.outerArea)
            && ObjectUtils.equalsSafe(tileSet, that.tileSet)
            && ObjectUtils.equalsSafe(imageSelection, that.imageSelection);
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in the same five fields with a multiplier of
        // 31; a null field adds 0, so equal positions hash alike.
        int result = super.hashCode();
        result = 31 * result + (innerArea != null ? innerArea.hashCode() : 0);
        result = 31 * result + (outerArea != null ? outerArea.hashCode() : 0);
        result = 31 * result + (innerTileSet != null ? innerTileSet.hashCode() : 0);
        result = 31 * result + (tileSet != null ? tileSet.hashCode() : 0);
        result = 31 * result + (imageSelection != null ? imageSelection.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Lists the superclass text, inner area, inner tile set and image selection.
        sb.append("EhpRequestedImagePosition");
        sb.append(" {SUPER: ").append(super.toString());
        sb.append(", innerArea: ").append(innerArea);
        sb.append(", innerTileSet: ").append(innerTileSet);
        sb.append(", imageSelection: ").append(imageSelection);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Empty sentinel built from each field type's empty constant; TileResult.EMPTY is built on it.
     */
    public static final TilePosition EMPTY = new TilePosition(RequestedImagePosition.NO_POSITION, MediaScale.EMPTY, MediaScale.EMPTY, TileSet2.EMPTY, TileSet2.EMPTY, ImageSelection.NO_IMAGE_SELECTION);
}
