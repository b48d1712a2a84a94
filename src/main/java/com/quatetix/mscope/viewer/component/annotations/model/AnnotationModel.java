/*
 * Wraps one Annotation for editing in a viewer. Each style setter writes through to the annotation
 * only when the value differs, then fires ANNOTATION_CHANGED so observers can react. Shape edits
 * (placing, moving the end point, resizing) work on the annotation's dual-point shape and
 * recompute perimeter and area against the calibration layout. A saved copy supplied by the caller
 * is the baseline that isModified compares against. Visibility is tracked per display context, and
 * the first, last and previous-model fields are filled in by the owning collection.
 */
package com.quatetix.mscope.viewer.component.annotations.model;

import viewer.display.AnnotationLayer;
import viewer.display.AnnotationMeasure;
import viewer.display.AnnotationModels;
import viewer.display.ImageDisplayContext;
import viewer.display.Messages;
import viewer.display.ObservableModel;
import viewer.display.Pair;
import viewer.display.ImageLayout;

import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.media.annotation.AbstractDualPointShape;
import com.quatetix.mscope.common.media.annotation.AbstractFixedLineShape;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.AnnotationShape.Direction;

import java.util.HashMap;
import java.util.Map;

public class AnnotationModel
        extends ObservableModel
{
    /**
     * Per-context visibility; a context with no entry counts as hidden.
     */
    private final Map<SlideViewModel, Boolean> visibility = new HashMap<SlideViewModel, Boolean>();
    private final AnnotationLayer viewContext;
    /**
     * Passed with the annotation to AnnotationMeasure whenever perimeter and area are recomputed.
     */
    protected final ImageLayout calibration;
    protected Annotation annotation;
    /**
     * Baseline for isModified; a null value makes any annotation count as different.
     */
    private Annotation savedAnnotation;
    /**
     * Model-side selection flag; besides firing events, it feeds the fixed-line case of
     * isModified.
     */
    private boolean selected = false;
    /**
     * Written only by the collection's refreshModelStates, never by this class itself.
     */
    private boolean first = false;
    private boolean last = false;
    /**
     * The group model that precedes this one in the collection; the collection sets it only for
     * non-group models.
     */
    private AnnotationModel previousModel = null;
    /**
     * Only stored and reported here; setting it fires ANNOTATION_CHANGED.
     */
    private Direction direction;

    public AnnotationModel(AnnotationLayer viewContext, ImageLayout calibration)
    {
        this.viewContext = viewContext;
        this.calibration = calibration;
    }

    /**
     * Every instance of this class answers true; the method is not final, so a subclass can answer
     * differently.
     */
    public boolean canEdit() {
        return true;
    }

    @Override
    public String toString()
    {
        // Falls back to Object's identity text while no annotation is attached.
        return (this.annotation != null) ? this.annotation.getTitle() : super.toString();
    }

    public AnnotationLayer getViewContext()
    {
        return this.viewContext;
    }

    public void setAnnotation(Annotation annotation)
    {
        // The annotation must be non-null, since its area is read next.
        this.annotation = annotation;

        // Measurements are recomputed only when a stored value is zero or negative. For example, a
        // new annotation with area 0.0 gets measured, while one loaded with area 12.5 and
        // perimeter 14.0 keeps its values; the event fires either way.
        if ((this.annotation.getArea() <= 0.0D) || (this.annotation.getPerimeter() <= 0.0D)) {
            recalculateMeasurements();
        }
        fireEvent("ANNOTATION_CHANGED");
    }

    public Annotation getAnnotation()
    {
        return this.annotation;
    }

    public Annotation getSavedAnnotation()
    {
        return this.savedAnnotation;
    }

    public void setSavedAnnotation(Annotation annotation)
    {
        // Fires because changing the baseline can change what isModified reports.
        this.savedAnnotation = annotation;
        fireEvent("ANNOTATION_CHANGED");
    }

    public void setDescription(String description)
    {
        if (!TextUtils.areEqual(this.annotation.getDescription(), description))
        {
            this.annotation.setDescription(description);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setFontName(String fontName)
    {
        // The names are compared case-insensitively, so changing "Arial" to "arial" is ignored and
        // no event fires; the current font name must be non-null.
        if (!this.annotation.getFontName().equalsIgnoreCase(fontName))
        {
            this.annotation.setFontName(fontName);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setFontStyle(int fontStyle)
    {
        if (this.annotation.getFontStyle() != fontStyle)
        {
            this.annotation.setFontStyle(fontStyle);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setLineWidth(int lineWidth)
    {
        // Negative widths are clamped first, so -3 is stored as 0 and compared as 0.
        lineWidth = Math.max(lineWidth, 0);
        if (this.annotation.getLineWidth() != lineWidth)
        {
            this.annotation.setLineWidth(lineWidth);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setLineColor(int lineColor)
    {
        if (this.annotation.getLineColor() != lineColor) {
            this.annotation.setLineColor(lineColor);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setHighlightColor(int highlightColor) {
        if (this.annotation.getHighlightColor() != highlightColor) {
            this.annotation.setHighlightColor(highlightColor);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setHighlightOpacity(int highlightOpacity) {
        if (this.annotation.getHighlightOpacity() != highlightOpacity) {
            this.annotation.setHighlightOpacity(highlightOpacity);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setFillColor(int fillColor) {
        if (this.annotation.getFillColor() != fillColor) {
            this.annotation.setFillColor(fillColor);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setFillOpacity(int fillOpacity) {
        if (this.annotation.getFillOpacity() != fillOpacity) {
            this.annotation.setFillOpacity(fillOpacity);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setRelMagIdx(double relMagIdx) {
        // This is an exact double comparison; 0.0 is the value that hasRelMagIdx reads as unset.
        if (this.annotation.getRelMagIdx() != relMagIdx) {
            this.annotation.setRelMagIdx(relMagIdx);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void clearRelMagIdx() {
        // After this call hasRelMagIdx returns false, and a selected fixed-line shape then counts
        // as modified.
        setRelMagIdx(0.0D);
    }

    public boolean hasRelMagIdx() {
        return this.annotation.getRelMagIdx() > 0.0D;
    }

    public void setTitle(String title) {
        if (!TextUtils.areEqual(this.annotation.getTitle(), title)) {
            this.annotation.setTitle(title);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setTextColor(int textColor) {
        if (this.annotation.getTextColor() != textColor) {
            this.annotation.setTextColor(textColor);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setTitlePlacement(int titlePlacement) {
        if (this.annotation.getTitlePlacement() != titlePlacement) {
            this.annotation.setTitlePlacement(titlePlacement);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setFontSize(int fontSize) {
        if (this.annotation.getFontSize() != fontSize) {
            this.annotation.setFontSize(fontSize);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setShowTitle(boolean showTitle) {
        if (this.annotation.isShowTitle() != showTitle) {
            this.annotation.setShowTitle(showTitle);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setShowArea(boolean showArea) {
        if (this.annotation.isShowArea() != showArea) {
            this.annotation.setShowArea(showArea);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setShowPerimeter(boolean showPerimeter) {
        if (this.annotation.isShowPerimeter() != showPerimeter) {
            this.annotation.setShowPerimeter(showPerimeter);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public boolean isVisible(ImageDisplayContext displayContext) {
        // A missing entry and an explicit false both give false.
        Boolean visible = (Boolean)this.visibility.get(displayContext);
        return (visible != null) && (visible.booleanValue());
    }

    public boolean isAnyVisible() {
        for (Boolean visible : this.visibility.values()) {
            // The identity check works because setVisible stores Boolean.valueOf results, and
            // Boolean.valueOf(true) is the Boolean.TRUE instance.
            if (visible == Boolean.TRUE) {
                return true;
            }
        }
        return false;
    }

    public void setVisible(boolean visible, ImageDisplayContext displayContext) {
        // Compares with the effective value, so hiding a context that has no entry stores nothing
        // and fires nothing.
        if (isVisible(displayContext) != visible) {
            this.visibility.put(displayContext, Boolean.valueOf(visible));
            fireEvent("VISIBILITY_CHANGED");
        }
    }

    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setFirstFrame(int firstFrame) {
        if (this.annotation.getFirstFrame() != firstFrame) {
            this.annotation.setFirstFrame(firstFrame);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    public void setLastFrame(int lastFrame) {
        if (this.annotation.getLastFrame() != lastFrame) {
            this.annotation.setLastFrame(lastFrame);
            fireEvent("ANNOTATION_CHANGED");
        }
    }

    // Collapses both shape points onto the anchor and makes the annotation visible in the given context.
    public void placeAt(RelativeLocation anchor, ImageDisplayContext displayContext) {
        // May fire VISIBILITY_CHANGED before the later ANNOTATION_CHANGED. The cast requires a
        // dual-point shape, and a zero-length shape is left unmeasured here.
        setVisible(true, displayContext);
        AbstractDualPointShape shape = (AbstractDualPointShape)this.annotation.getShape();
        shape.setX1(anchor.getX());
        shape.setY1(anchor.getY());
        shape.setX2(anchor.getX());
        shape.setY2(anchor.getY());
        fireEvent("ANNOTATION_CHANGED");
    }

    public void setEndPoint(RelativeLocation endPoint, ImageSize imageSize)
    {
        // For any other shape kind nothing moves, but ANNOTATION_CHANGED still fires.
        if ((this.annotation.getShape() instanceof AbstractDualPointShape))
        {
            AbstractDualPointShape shape = (AbstractDualPointShape)this.annotation.getShape();
            shape.setX2(endPoint.getX());
            shape.setY2(endPoint.getY());
            recalculateMeasurements();
        }
        fireEvent("ANNOTATION_CHANGED");
    }

    /**
     * Requires a dual-point shape, because the cast fails otherwise. The shape's own resize moves
     * the given edge to p within imageSize, and the measurements are then recomputed before the
     * event.
     */
    public void resizeShape(RelativeLocation p, Direction edge, ImageSize imageSize)
    {
        ((AbstractDualPointShape)this.annotation.getShape()).resize(p, edge, imageSize);
        recalculateMeasurements();
        fireEvent("ANNOTATION_CHANGED");
    }

    protected void recalculateMeasurements()
    {
        // The pair's first element is the perimeter and its second is the perimeter precision,
        // both cast to Double.
        Pair m = AnnotationMeasure.measure(this.annotation, this.calibration);
        this.annotation.setPerimeter((Double) m.first);
        this.annotation.setPerimeterPrecision((Double) m.second);
        // Area is computed by a separate call after the perimeter values are stored.
        this.annotation.setArea(AnnotationMeasure.area(this.annotation, this.calibration));
    }

    public void translateShape(double dx, double dy) {
        // Moves the shape and fires the event without recomputing measurements.
        this.annotation.getShape().translate(dx, dy);
        fireEvent("ANNOTATION_CHANGED");
    }

    public boolean isSelected() {
        return this.selected;
    }

    // A selected fixed-line shape without a magnification index still counts as unsaved.
    public boolean isModified() {
        // Relies on Annotation.equals, so this is value equality with the saved copy, not
        // identity.
        boolean isDifferent = !this.annotation.equals(this.savedAnnotation);
        boolean isFixedLine = (this.selected) && ((this.annotation.getShape() instanceof AbstractFixedLineShape)) && (this.annotation.getRelMagIdx() <= 0.0D);

        return (isDifferent) || (isNew()) || (isFixedLine);
    }

    public boolean isNew() {
        // Ids null, 0 and -1 all count as new, and 7 does not.
        return (this.annotation.getId() == null) || (this.annotation.getId().intValue() <= 0);
    }

    public boolean isShapeDrawn() {
        return this.annotation.getShape().isDrawn();
    }

    public int getId() {
        // Maps a null id to 0, so new models report 0 here.
        return this.annotation.getId() != null ? this.annotation.getId() : 0;
    }

    public Direction getDirection() { return this.direction; }

    public void setDirection(Direction direction)
    {
        // Unlike the style setters, this fires even when the direction is unchanged.
        this.direction = direction;
        fireEvent("ANNOTATION_CHANGED");
    }

    @Override
    public void destroy() {
        try {
            this.annotation = null;
            this.savedAnnotation = null;
        } finally {
            super.destroy();
        }
    }

    boolean isFirst() {
        return this.first;
    }

    void setFirst(boolean first) {
        this.first = first;
    }

    boolean isLast() {
        return this.last;
    }

    void setLast(boolean last) {
        this.last = last;
    }

    AnnotationModel getPreviousModel() {
        return this.previousModel;
    }

    void setPreviousModel(AnnotationModel previousModel) {
        this.previousModel = previousModel;
    }

    public final void copyAnnotationFrom(Annotation other)
    {
        // Copies style according to this annotation's shape type; the event fires only when
        // copyStyle reports that something changed.
        boolean modified = AnnotationModels.copyStyle(this.annotation, other, this.annotation.getShape().getShapeType());
        if (!modified)
            return;
        fireEvent("ANNOTATION_CHANGED");
    }

    /**
     * Named font sizes with their point sizes, from SMALLEST at 11 to XXXLARGE at 26.
     */
    public static enum FontSize
    {
        SMALLEST(11), SMALL(13), NORMAL(15), LARGE(17), XLARGE(19), XXLARGE(22), XXXLARGE(26);

        private final int size;
        private String title;

        private FontSize(int size) { this.size = size; }

        public int getSize() {
            return this.size;
        }

        public String getTitle() {
            // The title is built lazily and cached. For example, XLARGE looks up key
            // view.annotation.font.xlarge with 19 as its argument.
            if (this.title == null) {
                this.title = Messages.get("view.annotation.font." + toString().toLowerCase(), new Object[] { Integer.valueOf(this.size) });
            }
            return this.title;
        }
        public static FontSize fromSize(int size) {
            // Linear scan for an exact match; an unlisted size such as 16 falls back to NORMAL,
            // which is 15.
            FontSize[] sizes = values(); int i = 0; for (int j = sizes.length; i < j; i++) { FontSize s = sizes[i]; if (size == s.getSize())
                    return s;
            }
            return NORMAL;
        }
    }
}
