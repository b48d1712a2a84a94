/*
 * Represents one z-level that collects the viewports registered on it and the zoom levels they
 * belong to. It answers neighbour and boundary questions through a lookup set by setLookup.
 * Viewports are kept in a set ordered by scale, so getFirstLevel and getChildren follow that
 * order. Identity rests only on the index: any Resolution with the same index is equal, and the
 * hash is the index itself. The label is built from the z-level type on first request.
 */
package viewer.display;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.imaging.slides.ZLevelType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class implements the {@link MutableZLevel} which in turn aggregates the
 * {@link ZLevelHolder.ZLevelTarget}s registered with it to provide the linkage
 * between the {@link ZLevel} and its children.
 *
 */
class VirtualZLevelImpl implements MutableZLevel {

    /**
     * Must be set before getNextZ, getPreviousZ, isFinal or isAbsolute, which call it directly.
     */
    private ImageEvents.ZLevelLookup segmentMap;

    /**
     * Ordered by scale through SlideUtils.compareValues; TreeSet treats a comparator result of 0
     * as a duplicate, so a viewport whose scale compares equal to one already held is not added.
     */
    private final SortedSet<SlideViewport> segments = new TreeSet<>(segmentComparator);

    private final SortedSet<ZoomLevel> zLevels = new TreeSet<>();

    /**
     * Static, so it is initialised with the class, before the instance field above builds its
     * TreeSet with it.
     */
    private static final Comparator<ImageLayer> segmentComparator = new Comparator() {

        public int compareLevels(ImageLayer o1, ImageLayer o2) {
            return SlideUtils.compareValues(o1.getScale(), o2.getScale());
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareLevels((ImageLayer) o1, (ImageLayer) o2);
        }
    };


    private final int zLevelIndex;

    private final ZLevelType zLevelType;

    private String zLevelName = "";

    public VirtualZLevelImpl(int zLevel, ZLevelType zLevelType) {
        this.zLevelIndex = zLevel;
        this.zLevelType = zLevelType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Empties both sets but keeps the lookup and the index.
        segments.clear();
        zLevels.clear();
    }

    public ZLevel getNextZ() {
        return segmentMap.getNextZ(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLookup(ImageEvents.ZLevelLookup segmentMap) {
        this.segmentMap = segmentMap;
    }

    public ZLevel getPreviousZ() {
        return segmentMap.getPreviousZ(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFinal() {
        return segmentMap.isLowestZ(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAbsolute() {
        return segmentMap.isHighestZ(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addZListener(ZLevelHolder.ZLevelTarget target, ZoomLevel magnificationLevel) {
        // The target learns its z-level before it is inserted; the zoom level goes into its own
        // naturally ordered set whether or not the target was kept.
        target.onZLevel(this);
        segments.add(target);
        zLevels.add(magnificationLevel);
    }

    public List<ImageLayer> segmentList() {
        return new ArrayList<>(segments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SlideViewport getFirstLevel() {
        // Returns the first viewport in scale order, or null when nothing is registered.
        return (!segments.isEmpty()) ? segments.first() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIndex() {
        return zLevelIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel() {
        // Computed on the first call while the name is still empty, then reused.
        if (TextUtils.isEmpty(zLevelName)) {
            computeName();
        }
        return zLevelName;
    }

    private void computeName() {
        zLevelName = zLevelType.formatLabel(zLevelIndex);
    }

    public int compareToResolution(Resolution us) {
        // Returns the index difference: index 2 against index 5 gives -3.
        return this.getIndex() - us.getIndex();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object gen) {
        if (this == gen) return true;
        if (!(gen instanceof Resolution)) return false;
        Resolution that = (Resolution) gen;
        return zLevelIndex == that.getIndex();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + zLevelIndex;
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VirtualZLevelImpl {");
        sb.append("zLevelIndex: ").append(zLevelIndex);
        sb.append(", zLevelType: ").append(zLevelType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Resolution getPreviousResolution() {
        return getPreviousZ();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Resolution getNextResolution() {
        return getNextZ();
    }

    @Override
    public int compareTo(Resolution o) {
        return compareToResolution((Resolution) o);
    }

    @Override
    public Iterable getChildren() {
        return segmentList();
    }
}
