/*
 * Builds one image layer for a fixed scale by tying together a zoom view, a z-level view, a level
 * lookup and the images registered on it. onLevel rejects a zoom view whose scale is not
 * approximately the constructor's value, and onZLevel sets the z-level. Images added through
 * addCallback are bound to this layer and destroyed with it. Viewport lookups search the current
 * view's children first and fall back to the lookup.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.slides.SlideUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * This image level aggregates the following model objects:
 * <ul>
 *  <li>{@link ZoomLevel}</li>
 *  <li>{@link Resolution}</li>
 *  <li>{@link PhysicalImage3}s</li>
 * </ul>
 *
 */
class VirtualLayerImpl implements ImageLevelBuilder {

    /**
     * Components added through {@link #addImage}; they are destroyed when {@link #destroy()} is called.
     */
    private final List<Destroyable> disposables = new LinkedList<>();

    /**
     * Set by onLevel; getZoom, getSize and getPhysicalSize read it, so onLevel must be called
     * before them.
     */
    private MagnificationView magnification;

    private ZLevelView zLevel;

    private LevelLookup segmentFactory;

    private final List<PhysicalImage3> layers = new LinkedList<>();

    /**
     * The fixed scale of this layer; onLevel checks incoming views against it, and getScale
     * returns it rather than the view's scale.
     */
    private final double magnificationLevel;

    /**
     * Null means the hash is not yet computed; setLookup and onZLevel reset it because the hash
     * uses the lookup and the z-level index, while the zoom view set by onLevel is not part of it.
     */
    private Integer cachedHashCode = null;

    public VirtualLayerImpl(double magnificationLevel) {
        this.magnificationLevel = magnificationLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Drops the images from the list first, then destroys each registered component and
        // empties that list, so a second destroy call does nothing more.
        layers.clear();
        for (Destroyable listener : disposables) {
            listener.destroy();
        }
        disposables.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLookup(LevelLookup levelFactory) {
        this.segmentFactory = levelFactory;
        this.cachedHashCode = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLevel(MagnificationView magnification) {
        // A mismatch throws before the field changes, so a rejected view never replaces the
        // current one.
        if(!SlideUtils.approxEqual(magnification.getScale(), magnificationLevel)) {
            throw new IllegalArgumentException("Magnification level (" + magnification.getScale() +
                ") does not match relMagIdx (" + magnificationLevel + ")");
        }
        this.magnification = magnification;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onZLevel(ZLevelView zLevel) {
        this.zLevel = zLevel;
        this.cachedHashCode = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ZoomLevel getZoom() {
        return magnification;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Resolution getResolution() {
        return zLevel;
    }

    public SlideViewport findByZLevel(ZoomLevel magnification) {
        // Searches the current z-level's children for a viewport with an equal zoom level and asks
        // the lookup only when none matches; zLevel and segmentFactory must both be set first.
        for (SlideViewport level : zLevel.getChildren()) {
            if (magnification.equals(level.getZoom())) {
                return level;
            }
        }
        return segmentFactory.findLevel(magnification);
    }

    public SlideViewport findByMagnification(Resolution level) {
        for (SlideViewport segment : magnification.getChildren()) {
            if (level.equals(segment.getResolution())) {
                return segment;
            }
        }
        return segmentFactory.findZLevelFor(level);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterable<PhysicalImage3> getImages() {
        //read-only view, so callers cannot modify the underlying list
        return Collections.unmodifiableCollection(layers);
    }

    @Override
    public Iterable<PhysicalImage3> getSortedImages(Comparator<PhysicalImage3> comparator) {
        // Copies the list before sorting so the stored order stays as added; Collections.sort is
        // stable, so images the comparator ties keep their insertion order.
        List<PhysicalImage3> list = new ArrayList<>(layers.size());
        list.addAll(layers);
        Collections.sort(list, comparator);
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getImageCount() {
        return layers.size();
    }

    /**
     * {@inheritDoc}
     *
     * <p>The component is handed this layer and is destroyed together with it.
     */
    @Override
    public void addCallback(ImageCallbacks.ImageSourceTarget vr) {
        layers.add(vr);
        // The image is already in the list when onImage runs; a VirtualSegmentImpl throws in
        // onImage if this layer has no z-level, so onZLevel must come before addCallback for such
        // images.
        vr.onImage(this);
        disposables.add(vr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImageSize getSize() {
        return magnification.getSize();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MediaScale getPhysicalSize() {
        return magnification.getOrigin();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getScale() {
        return magnificationLevel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isScaled() {
        // Returns true as soon as one image reports a displacement; with no images the result is
        // false.
        for (PhysicalImage3 layer : layers) {
            if (layer.getMaxTileDisplacement().hasDisplacement()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public SlideLevel getLevel() {
        return segmentFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Accepts any ImageLayer and compares three things: the exact scale through
        // Double.compare, the z-level index (a missing z-level counts as index 0), and the lookup
        // by identity.
        if (!(obj instanceof ImageLayer)) return false;

        ImageLayer that = (ImageLayer) obj;

        int zLevelHash = (zLevel != null ? zLevel.getIndex() : 0);
        int thatZlevelHash = (that.getResolution() != null ? that.getResolution().getIndex() : 0);

        return  Double.compare(that.getScale(), magnificationLevel) == 0 &&
                zLevelHash == thatZlevelHash &&
                segmentFactory == that.getLevel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        if(cachedHashCode == null) {
            int result;
            result = (zLevel != null ? zLevel.getIndex() : 0);
            result = 31 * result + (segmentFactory != null ? segmentFactory.hashCode() : 0);
            // Maps +0.0 and -0.0 alike to 0, because both compare equal under !=; any other scale
            // folds its 64 bits into an int.
            long temp = magnificationLevel != +0.0d ? Double.doubleToLongBits(magnificationLevel) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            cachedHashCode = result;
        }
        return cachedHashCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VirtualLayerImpl {");
        sb.append("magnificationLevel: ").append(magnification);
        sb.append(", zLevel: ").append(zLevel);
        sb.append('}');
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SlideViewport selectResolution(Resolution resolution) {
        return findByMagnification(resolution);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SlideViewport selectZoom(ZoomLevel magnification) {
        return findByZLevel(magnification);
    }
}
