/*
 * A virtual image that owns a slide's magnification steps and z levels in two naturally ordered
 * sets and acts as the lookup each of them is handed on registration. Parts must be added with
 * addMagnification and addZLevel before addLevel joins a layer to one step and one z level.
 * Lookups, by identity or by equality, then resolve zoom and resolution pairs to viewports. Every
 * callback registered without error is kept for destroy, which empties both sets and then destroys
 * the callbacks in the order they were added.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class VirtualImage implements MutableVirtualImage {
    private final Bounds bounds;
    private final SlideInfo slide;
    /**
     * Each callback passed to an add method, in registration order, so destroy can release it even
     * when a sorted set dropped it as a duplicate.
     */
    private final List<Destroyable> closeables = new LinkedList<Destroyable>();
    /**
     * Uses the holders' natural ordering; the navigation methods treat the first element as the
     * lowest step and the last as the highest.
     */
    private final SortedSet<MagnificationHolder> magnifications = new TreeSet<MagnificationHolder>();
    private final SortedSet<ZLevelHolder> zLevels = new TreeSet<ZLevelHolder>();

    VirtualImage(SlideInfo slide) {
        this(slide, Bounds.DEFAULT);
    }

    VirtualImage(SlideInfo slide, Bounds bounds) {
        this.slide = slide;
        this.bounds = bounds;
    }

    /**
     * The sets are emptied before the callbacks are destroyed, so a navigation call made during
     * destruction sees empty sets.
     */
    public void destroy() {
        this.magnifications.clear();
        this.zLevels.clear();
        for (Destroyable closeable : this.closeables)
            closeable.destroy();
        this.closeables.clear();
    }

    @Override
    public void addMagnification(MagnificationCallback magnification) {
        // The lookup is set before insertion, and the callback joins closeables even when the set
        // already held an equal one and ignored this one.
        magnification.setListener(this);
        this.magnifications.add(magnification);
        this.closeables.add(magnification);
    }

    /**
     * TreeSet.last and first throw NoSuchElementException when no magnification has been added.
     */
    public SlideZoomLevel getHighest() {
        return this.magnifications.last();
    }

    public SlideZoomLevel getLowest() {
        return this.magnifications.first();
    }

    public List<SlideZoomLevel> getMagnificationList() {
        return new ArrayList<SlideZoomLevel>(this.magnifications);
    }

    @Override
    public SlideZoomLevel getNextLevel(MagnificationHolder magnification) {
        // The neighbour in the sorted set as CollectionUtils.next computes it; getPreviousLevel
        // uses CollectionUtils.previous the same way.
        return CollectionUtils.next(magnification, this.magnifications);
    }

    @Override
    public SlideZoomLevel getPreviousLevel(MagnificationHolder magnification) {
        return CollectionUtils.previous(magnification, this.magnifications);
    }

    @Override
    public boolean isLowest(MagnificationHolder magnification) {
        // An identity test, so an equal but distinct holder is not the lowest; it throws
        // NoSuchElementException on an empty set, as isHighest does.
        return magnification == this.magnifications.first();
    }

    @Override
    public boolean isHighest(MagnificationHolder magnification) {
        return magnification == this.magnifications.last();
    }

    /**
     * An identity search over the registered holders, so an equal copy is rejected with
     * IllegalArgumentException, which addLevel lets propagate.
     */
    protected MagnificationHolder findMagnification(ZoomLevel magnification) {
        for (MagnificationHolder holder : this.magnifications)
            if (holder == magnification)
                return holder;
        throw new IllegalArgumentException("Given level does not belong to this image.");
    }

    @Override
    public void addZLevel(ZLevelCallback zLevel) {
        zLevel.setLookup(this);
        this.zLevels.add(zLevel);
        this.closeables.add(zLevel);
    }

    @Override
    public int getCount() {
        return this.zLevels.size();
    }

    public List<ZLevel> getZLevelList() {
        return new ArrayList<ZLevel>(this.zLevels);
    }

    /**
     * The image is bounded when it has more than one z level, and not when it has zero or one.
     */
    @Override
    public boolean isBounded() {
        return this.zLevels.size() > 1;
    }

    @Override
    public ZLevel getNextZ(ZLevelHolder zLevel) {
        return CollectionUtils.next(zLevel, this.zLevels);
    }

    @Override
    public ZLevel getPreviousZ(ZLevelHolder zLevel) {
        return CollectionUtils.previous(zLevel, this.zLevels);
    }

    @Override
    public boolean isLowestZ(ZLevelHolder zLevel) {
        return zLevel == this.zLevels.first();
    }

    @Override
    public boolean isHighestZ(ZLevelHolder zLevel) {
        return zLevel == this.zLevels.last();
    }

    /**
     * An identity search, as in findMagnification.
     */
    protected ZLevelHolder findZLevel(Resolution rLevel) {
        for (ZLevelHolder holder : this.zLevels)
            if (holder == rLevel)
                return holder;
        throw new IllegalArgumentException("Given level does not belong to this image.");
    }

    /**
     * Both the z level and the magnification must already be registered. The image is added to the
     * z level before the magnification is looked up, so an unknown magnification throws after that
     * registration and before the image joins closeables.
     */
    @Override
    public void addLevel(ImageCallback image, ZoomLevel magnification, Resolution resolution) {
        image.setLookup(this);
        findZLevel(resolution).addZListener(image, magnification);
        findMagnification(magnification).addListener(image);
        this.closeables.add(image);
    }

    /**
     * Matches by equals rather than identity, and returns whatever toViewport gives for the first
     * equal step.
     */
    @Override
    public SlideViewport findLevel(ZoomLevel magnification) {
        for (SlideZoomLevel level : this.magnifications)
            if (magnification.equals(level))
                return level.toViewport();
        throw new IllegalArgumentException("Image has no magnification " + magnification.toString());
    }

    /**
     * Returns the first viewport of the first equal z level, or throws when no z level is equal.
     */
    @Override
    public SlideViewport findZLevelFor(Resolution rLevel) {
        for (ZLevel level : this.zLevels)
            if (rLevel.equals(level))
                return level.getFirstLevel();
        throw new IllegalArgumentException("Image has no z level " + rLevel.toString());
    }

    /**
     * A null magnification throws, and so does a magnification with no matching step. A null or
     * unmatched resolution falls back to the step's default viewport.
     */
    @Override
    public SlideViewport viewportFor(ZoomLevel magnification, Resolution rLevel) {
        if (magnification == null)
            throw new IllegalArgumentException("Magnification is null");

        for (SlideZoomLevel level : this.magnifications)
            if (magnification.equals(level)) {
                if (rLevel != null)
                    for (SlideViewport vLevel : (Iterable<SlideViewport>) level.getChildren())
                        if (rLevel.equals(vLevel.getResolution()))
                            return vLevel;
                return level.toViewport();
            }
        throw new IllegalArgumentException("Image has no magnification " + magnification.toString());
    }

    /**
     * Works like viewportFor but matches steps by approximate scale. When no step is close,
     * SlideLevelUtils.viewportRounded makes the choice instead of an exception being thrown.
     */
    @Override
    public SlideViewport viewportForMagnification(double magnification, Resolution rLevel) {
        for (SlideZoomLevel level : this.magnifications)
            if (SlideUtils.approxEqual(magnification, level.getScale())) {
                if (rLevel != null)
                    for (SlideViewport vLevel : (Iterable<SlideViewport>) level.getChildren())
                        if (rLevel.equals(vLevel.getResolution()))
                            return vLevel;
                return level.toViewport();
            }
        return SlideLevelUtils.viewportRounded(magnification, this, rLevel);
    }

    @Override
    public Bounds getBounds() {
        return this.bounds;
    }

    /**
     * Builds a new MediaScale from the bounds and the slide size on each call; getSlideSize reads
     * its size.
     */
    @Override
    public MediaScale getResolution() {
        return new MediaScale(this.bounds, this.getSlide().getSlideSize());
    }

    @Override
    public ImageSize getSlideSize() {
        return this.getResolution().getSize();
    }

    /**
     * The number of magnification steps; getCount gives the number of z levels.
     */
    @Override
    public int getLevelCount() {
        return this.magnifications.size();
    }

    @Override
    public MagnificationType getMagnificationType() {
        return this.slide.getMagnificationType();
    }

    @Override
    public ZLevelType getZLevelType() {
        return this.slide.getZLevelType();
    }

    @Override
    public SlideInfo getSlide() {
        return this.slide;
    }

    /**
     * Equality depends only on the slide.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VirtualImage)) return false;

        final VirtualImage that = (VirtualImage) o;
        return this.slide != null ? this.slide.equals(that.slide) : that.slide == null;
    }

    public int hashCode() {
        int result;
        result = (this.bounds != null ? this.bounds.hashCode() : 0);
        result = 31 * result + (this.slide != null ? this.slide.hashCode() : 0);
        return result;
    }

    @Override
    public SlideZoomLevel getLastLevel() {
        return getHighest();
    }

    @Override
    public SlideZoomLevel getFirstLevel() {
        return getLowest();
    }

    /**
     * Both getLevels and getBlocks return raw Iterable copies; getBlocks is the one the factory
     * searches for an existing z level.
     */
    @Override
    public Iterable getLevels() {
        return getMagnificationList();
    }

    @Override
    public Iterable getBlocks() {
        return getZLevelList();
    }
}
