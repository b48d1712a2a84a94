/*
 * Holds one resolution layer of an image: source, target and scaled sizes, scale figures, z-levels
 * and per-direction tile displacements. Its tile count is either set explicitly or derived from
 * the sizes on each call. The owning image assigns its index and back reference through setIndex
 * and setImage, and getKey needs both. copy2, clone and copy all return the same kind of copy,
 * which keeps the sizes, scales, z-level set, colour and displacements but not the index, image,
 * scaled size or explicit tile count.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.LayerInfo;
import com.quatetix.mscope.imaging.slides.physical.LayerKey;
import com.quatetix.mscope.imaging.slides.physical.LayerSpec;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlides;
import com.quatetix.mscope.imaging.slides.physical.SlideImage;
import com.quatetix.mscope.imaging.slides.physical.TileDisplacement;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public class PhysicalLayerImpl implements PhysicalImage2.PhysicalImageLayer, TileLayer, LayerSpec {

    private int index = -1;
    private final ImageSize sourceSize;
    private final ImageSize targetSize;
    private ImageSize scaledSize = new ImageSize();
    /**
     * Null means getTileCount derives the count from the sizes.
     */
    private MediaType2 tileCount = null;
    private final TileDisplacement tileDisplacement = new TileDisplacement();
    private final double magnification;
    private final double micronsPerPixel;
    private final double scale;
    private Color colour;
    private ImageInfo image;
    /**
     * Stored as given rather than copied, so a caller that keeps the set can still change it.
     */
    private final SortedSet<Integer> zLevels;
    private final boolean ordered;

    public PhysicalLayerImpl(ImageSize sourceSize, ImageSize targetSize, double magnification, double scale, double micronsPerPixel) {
        // The shorter constructors default to the single z-level 0 and to ordered being true.
        this(sourceSize, targetSize, magnification, scale, micronsPerPixel, new TreeSet<>(Arrays.asList(0)), true);
    }

    public PhysicalLayerImpl(ImageSize sourceSize, ImageSize targetSize, double magnification, double scale, double micronsPerPixel, boolean ordered) {
        this(sourceSize, targetSize, magnification, scale, micronsPerPixel, new TreeSet<>(Arrays.asList(0)), ordered);
    }

    public PhysicalLayerImpl(ImageSize sourceSize, ImageSize targetSize, double magnification, double scale, double micronsPerPixel, SortedSet<Integer> zLevels) {
        this(sourceSize, targetSize, magnification, scale, micronsPerPixel, zLevels, true);
    }

    public PhysicalLayerImpl(ImageSize sourceSize, ImageSize targetSize, double magnification,
            double scale, double micronsPerPixel, SortedSet<Integer> zLevels, boolean ordered) {
        this.sourceSize = sourceSize;
        this.targetSize = targetSize;
        this.magnification = magnification;
        this.micronsPerPixel = micronsPerPixel;
        this.scale = scale;
        this.zLevels = zLevels;
        this.ordered = ordered;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public double getMicronsPerPixel() {
        return micronsPerPixel;
    }

    @Override
    public double getMicronsPerTile() {
        // Answers with the magnification field, while getMicronsPerLayer answers with the scale
        // field.
        return magnification;
    }

    @Override
    public double getMicronsPerLayer() {
        return scale;
    }

    @Override
    public ImageSize getTargetSize() {
        return targetSize;
    }

    @Override
    public ImageSize getScaledSize() {
        return scaledSize;
    }

    @Override
    public MediaType2 getTileCount() {
        if (tileCount == null) {
            // Each axis counts tiles stepping by target minus scaled size across source minus
            // scaled size, rounded up; e.g. source width 1000, target 256 and scaled 16 give
            // ceil(984 / 240) = 5. Target and scaled sizes must differ on each axis, and the
            // result is recomputed rather than stored on every call.
            ImageSize source = getSourceSize();
            ImageSize target = getTargetSize();
            ImageSize scaled = getScaledSize();
            return new MediaType2(
                    (int) Math.ceil((double) (source.getWidth() - scaled.getWidth()) / (target.getWidth() - scaled.getWidth())),
                    (int) Math.ceil((double) (source.getHeight() - scaled.getHeight()) / (target.getHeight() - scaled.getHeight())));
        }
        return tileCount;
    }

    // Mutable methods ---------------------------------------------------------
    public void setTileCount(MediaType2 tileCount) {
        this.tileCount = tileCount;
    }

    public void setScaledSize(ImageSize scaledSize) {
        this.scaledSize = scaledSize;
    }

    /**
     * Returns the live displacement object, so changes made through it affect this layer.
     */
    public TileDisplacement getTileDisplacement() {
        return tileDisplacement;
    }

    public void setDisplacement(MaximumTileDisplacement.Direction direction, int distance) {
        tileDisplacement.setDisplacement(direction, distance);
    }

    @Override
    public ImageSize getSourceSize() {
        return sourceSize;
    }

    @Override
    public Color getColour() {
        return colour;
    }

    public void setColour(Color colour) {
        this.colour = colour;
    }

    @Override
    public SlideImage getImage() {
        // The stored image must also be a SlideImage, otherwise this cast throws
        // ClassCastException.
        return (SlideImage) image;
    }

    @Override
    public void setImage(ImageInfo image) {
        this.image = image;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public Iterable<Integer> getZLevels() {
        // Read-only view over the stored set, so later changes to that set show through.
        return Collections.unmodifiableSortedSet(zLevels);
    }

    public int getZLevelCount() {
        return zLevels.size();
    }

    @Override
    public boolean hasMultipleZLevels() {
        return getZLevelCount() > 1;
    }

    @Override
    public LayerKey getKey() {
        // Needs setImage to have been called, since it reads the owning image's index.
        return new LayerKey(getImage().getIndex(), getIndex());
    }

    @Override
    public boolean isOrdered() {
        return ordered;
    }

    // inherited methods -------------------------------------------------------
    public int compareWith(LayerInfo other) {
        return PhysicalSlides.compareLayers(this, other);
    }

    public PhysicalLayerImpl copy2() {
        // The copy shares this layer's z-level set and size objects; colour and every direction's
        // displacement are copied over, while index, image, scaled size and explicit tile count
        // start fresh.
        PhysicalLayerImpl copy = new PhysicalLayerImpl(sourceSize, targetSize, magnification, scale, micronsPerPixel, zLevels, ordered);
        copy.colour = colour;
        for (MaximumTileDisplacement.Direction direction : MaximumTileDisplacement.Direction.values()) {
            copy.tileDisplacement.setDisplacement(direction, tileDisplacement.getDisplacement(direction));
        }
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Never throws CloneNotSupportedException; it only returns copy2.
        return copy2();
    }

    @Override
    public MaximumTileDisplacement getMaximumTileDisplacement() {
        return getTileDisplacement();
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((LayerInfo) o);
    }

    @Override
    public PhysicalImage2.PhysicalImageLayer copy() {
        return copy2();
    }

}
