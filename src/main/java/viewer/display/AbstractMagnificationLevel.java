/*
 * Base class for one magnification step of a virtual slide. It holds three numbers fixed at
 * construction and keeps the viewports registered at this step in a set sorted by
 * SlideUtils.compareSlides. Navigation questions go to the MagnificationLookup given through
 * setListener. A target added through addListener is told of this level before it is stored, and
 * toViewport later picks one stored target as the step's default view. The navigation methods read
 * the listener, and so does getName when the magnification is nonzero, so setListener has to be
 * called before them.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.util.NumberUtils2;
import com.quatetix.mscope.imaging.slides.SlideUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

abstract class AbstractMagnificationLevel implements MutableMagnification {

    private final double micronsPerPixel;
    private final double magnification;
    private final double relativeMagnificationIndex;
    private ImageEvents.MagnificationLookup listener;
    /**
     * Targets are held in comparator order, and a target that compares equal to one already held
     * is not stored. The static comparator is set when the class loads, before any instance
     * creates this set.
     */
    private final SortedSet<SlideViewport> levels = new TreeSet<SlideViewport>(LEVEL_ORDER);

    private static final Comparator<SlideViewport> LEVEL_ORDER = new Comparator<SlideViewport>() {
        @Override
        public int compare(SlideViewport o1, SlideViewport o2) {
            return SlideUtils.compareSlides(o1, o2);
        }
    };

    public AbstractMagnificationLevel(double relativeMagnificationIndex, double magnification, double micronsPerPixel) {
        this.relativeMagnificationIndex = relativeMagnificationIndex;
        this.magnification = magnification;
        this.micronsPerPixel = micronsPerPixel;
    }

    @Override
    public void destroy() {
        this.levels.clear();
    }

    /**
     * Exposed only as a SlideLevel, and null until setListener has run.
     */
    protected SlideLevel getListener() {
        return this.listener;
    }

    public void setListener(ImageEvents.MagnificationLookup listener) {
        this.listener = listener;
    }

    public ZoomLevel getNext() {
        return listener.getNextLevel(this);
    }

    public ZoomLevel getPrevious() {
        return listener.getPreviousLevel(this);
    }

    /**
     * True when the lookup reports this level as its lowest; isFixed below asks whether it is the
     * highest.
     */
    public boolean isLast() {
        return listener.isLowest(this);
    }

    public boolean isFixed() {
        return listener.isHighest(this);
    }

    /**
     * onLevel runs before insertion, so a target that the set rejects as a duplicate has still
     * been bound to this level.
     */
    public void addListener(MagnificationTarget target) {
        target.onLevel(this);
        this.levels.add(target);
    }

    /**
     * A copy in comparator order, so changing the list leaves this level untouched.
     */
    public List<SlideViewport> getLevels() {
        return new ArrayList<SlideViewport>(this.levels);
    }

    @Override
    public SlideViewport toViewport() {
        // Prefer the level at z index 0, else the first one
        for (SlideViewport level : this.levels)
            if ((level.getResolution().getIndex() == 0))
                return level;
        // Null when no target has been added.
        return this.levels.isEmpty() ? null : this.levels.first();
    }

    /**
     * Returns the relative magnification index passed first to the constructor; values above 1 add
     * " DIG" to getName.
     */
    public double getScale() {
        return this.relativeMagnificationIndex;
    }

    /**
     * An OPTICAL level with magnification 20 reads "20X", and a DIGITAL one with 0.5 reads "50%".
     * With magnification 0 the scale is shown as a percent, so 0.25 gives "25%" and a scale of 2
     * gives "200% DIG". A nonzero magnification with any other type appends no number.
     */
    public String getName() {
        StringBuilder b = new StringBuilder();
        if (this.magnification != 0)
            switch (listener.getMagnificationType()) {
                case OPTICAL:
                    appendMagnification(this.magnification, b);
                    break;
                case DIGITAL:
                    appendPercent(this.magnification, b);
                    break;
            }
        else
            appendPercent(getScale(), b);
        if (isSuperMagnified())
            b.append(" DIG");
        return b.toString();
    }

    /**
     * Passes 3 to NumberUtils2.roundToSignificantDigits, then formats with the default locale's
     * NumberFormat, so grouping and decimal marks follow that locale.
     */
    private static void appendMagnification(double m, StringBuilder sb) {
        sb.append(NumberFormat.getInstance().format(NumberUtils2.roundToSignificantDigits(m, 3))).append("X");
    }

    private static void appendPercent(double m, StringBuilder sb) {
        sb.append(NumberFormat.getInstance().format(NumberUtils2.roundToSignificantDigits(m * 100, 3))).append("%");
    }

    public ImageSize getSize() {
        return getOrigin().getSize();
    }

    /**
     * Returns the stored magnification value; the factory's ensureMinMagnification compares this
     * value against its minimum.
     */
    public double getPixelSize() {
        return this.magnification;
    }

    /**
     * Uses micronsPerPixel when it is positive, and otherwise the reciprocal of the scale. For
     * example 0.5 stays 0.5, while 0 with a scale of 0.25 gives 4.0. A scale of 0 gives infinity
     * rather than an exception.
     */
    public double getMagnification() {
        return this.micronsPerPixel > 0 ? this.micronsPerPixel : 1 / this.relativeMagnificationIndex;
    }

    /**
     * The same test as getMagnification's first branch, so this is true exactly when that method
     * returns micronsPerPixel.
     */
    public boolean isDefault() {
        return this.micronsPerPixel > 0;
    }

    private boolean isSuperMagnified() {
        return this.relativeMagnificationIndex > 1.0;
    }

    public String toString() {
        return "AbstractVirtualMagnificationLevelImpl {" +
                "magnification: " + this.magnification +
                ", micronsPerPixel: " + this.micronsPerPixel +
                ", relativeMagnificationIndex: " + this.relativeMagnificationIndex +
                '}';
    }

    public int compareLevel(ZoomLevel o) {
        return SlideUtils.compareByPosition(this, o);
    }

    /**
     * Accepts any ZoomLevel and compares through its getters rather than its fields, so levels of
     * different classes can be equal; the listener is not compared.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZoomLevel)) return false;

        final ZoomLevel that = (ZoomLevel) o;
        return Double.compare(that.getPixelSize(), this.magnification) == 0 &&
                that.isDefault() == this.isDefault() &&
                Double.compare(that.getMagnification(), this.getMagnification()) == 0 &&
                Double.compare(that.getScale(), this.relativeMagnificationIndex) == 0;
    }

    /**
     * Mixes in the listener's hash; each zero field, negative zero included, contributes 0.
     */
    public int hashCode() {
        int result;
        long temp;
        result = (this.listener != null ? this.listener.hashCode() : 0);
        temp = this.micronsPerPixel != 0 ? Double.doubleToLongBits(this.micronsPerPixel) : 0;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = this.magnification != 0 ? Double.doubleToLongBits(this.magnification) : 0;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = this.relativeMagnificationIndex != 0 ? Double.doubleToLongBits(this.relativeMagnificationIndex) : 0;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Natural ordering comes from SlideUtils.compareByPosition, so a TreeSet drops a level that
     * compares as 0 with one it already holds.
     */
    @Override
    public int compareTo(ZoomLevel o) {
        return compareLevel((ZoomLevel) o);
    }

    /**
     * The same copy as getLevels, returned as a raw Iterable; VirtualImage casts it to
     * Iterable<SlideViewport>.
     */
    @Override
    public Iterable getChildren() {
        return this.getLevels();
    }
}
