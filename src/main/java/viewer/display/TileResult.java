/*
 * Describes a painted tile from the TilePosition it was rendered for, with completion and macro
 * flags fixed at construction. Origin, extent, painted rectangle and overlap tests all use the
 * outer area, while layer size and anchor come from the position's layout.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.imaging.util.ImageSelection;

public class TileResult
    implements PaintedImagePosition
{
    private final TilePosition position;
    private final MediaScale innerArea;
    private final MediaScale outerArea;
    private final boolean complete;
    private final boolean macro;

    private transient RelativeLocation relativeLocation;

    public TileResult(TilePosition position, boolean complete, boolean macro) {
        this.position = position;
        // Both areas are read once here, and later calls use these stored values.
        this.innerArea = position.getInnerArea();
        this.outerArea = position.getOuterArea();
        this.complete = complete;
        this.macro = macro;
    }

    @Override
    public ImageLayer getLayout() {
        return position.getLayout();
    }

    @Override
    public RelativeLocation getAnchor() {
        // Built on first use from the outer area's origin and the layout size, then reused; the
        // field is transient, so it is rebuilt after deserialization.
        if (relativeLocation == null) {
            relativeLocation = new RelativeLocation(outerArea.getOrigin(), getLayout().getSize());
        }

        return relativeLocation;
    }

    @Override
    public MediaOrigin getOrigin() {
        return outerArea.getOrigin();
    }

    @Override
    public MediaSource getMode() {
        return MediaSource.NONE;
    }

    @Override
    public ImageSize getExtent() {
        return outerArea.getSize();
    }


    @Override
    public MediaScale getPaintedRect() {
        return outerArea;
    }

    @Override
    public Bounds getPaintedView() {
        // A new Bounds is made on each call from the outer area and the layer size.
        return new Bounds(getPaintedRect(), getLayerSize());
    }

    @Override
    public ImageSize getLayerSize() {
        return getLayout().getSize();
    }

    @Override
    public boolean isCompletelyDecoded() {
        return complete;
    }

    @Override
    public boolean isPainted() {
        // Every result counts as painted, including EMPTY.
        return true;
    }


    @Override
    public boolean overlaps(MediaScale area) {
        return outerArea.intersects(area);
    }

    @Override
    public ViewTransform getTransform() {
        return ViewTransform.DEFAULT;
    }


    MediaScale getInnerArea() {
        return innerArea;
    }


    MediaScale getOuterArea() {
        return outerArea;
    }

    boolean isMacro() {
        return macro;
    }

    /**
     * Reads the same flag as isCompletelyDecoded.
     */
    boolean isLoaded() {
        return complete;
    }

    public ImageSelection getImageSelectionValue() {
        return position.getImageSelection();
    }

    /**
     * Initial result given to BaseTileRenderer and to the cache in ConcreteTileRenderer; it
     * reports complete, macro and painted.
     */
    public static final TileResult EMPTY = new TileResult(TilePosition.EMPTY, true, true);
}
