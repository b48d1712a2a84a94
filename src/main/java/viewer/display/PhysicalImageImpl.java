/*
 * Models one image on a slide as a header (type, name, grid placement, colour, microns per pixel)
 * plus a list of layers kept sorted. addLayer re-sorts the layers, renumbers them by position and
 * points the new layer back at this image, so the layer-derived getters read whichever layer sorts
 * first. The owning slide assigns this image's index and slide through setIndex and setSlide, and
 * getRelativeOrigin depends on that slide being set. deepCopy rebuilds the header and adds a copy
 * of each layer, leaving index and slide unset on the copy.
 */
package viewer.display;

import com.quatetix.mscope.common.media.PhysicalPoint;
import com.quatetix.mscope.common.media.PhysicalSize;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.ImageSpec;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.LayerInfo;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlides;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PhysicalImageImpl implements PhysicalImage2, MutablePhysicalSlide.MutablePhysicalImage, ImageSpec {

    /**
     * Stays -1 until the owning slide calls setIndex.
     */
    private int index = -1;
    private final ImageType imageType;
    private final String name;
    private final PhysicalSize referenceGridSlideSize;
    private final PhysicalPoint referenceGridOrigin;
    private final int colour;
    private final double micronsPerPixel;
    private SlideGridReference slide;
    private final List<PhysicalImageLayer> layers = new LinkedList<>();

    /**
     * Defaults to a bright-field image with an empty name; like the other shorter constructors it
     * falls through to the default grid size and origin and colour 0xFFFFFF.
     */
    public PhysicalImageImpl() {
        this(ImageType.HR_BRIGHT_FIELD, "");
    }

    public PhysicalImageImpl(ImageType imageType, String name) {
        this(imageType, name, PhysicalSlides.DEFAULT_GRID_SIZE, PhysicalSlides.DEFAULT_GRID_ORIGIN, 0xFFFFFF);
    }

    public PhysicalImageImpl(ImageType imageType, String name, double micronsPerPixel) {
        this(imageType, name, PhysicalSlides.DEFAULT_GRID_SIZE, PhysicalSlides.DEFAULT_GRID_ORIGIN, 0xFFFFFF, micronsPerPixel);
    }

    public PhysicalImageImpl(ImageType imageType, String name, PhysicalSize referenceGridSlideSize, PhysicalPoint referenceGridOrigin) {
        this(imageType, name, referenceGridSlideSize, referenceGridOrigin, 0xFFFFFF);
    }

    public PhysicalImageImpl(ImageType imageType, String name, PhysicalSize referenceGridSlideSize, PhysicalPoint referenceGridOrigin, int colour) {
        // Without an explicit value the image microns per pixel is 0.0.
        this(imageType, name, referenceGridSlideSize, referenceGridOrigin, colour, 0.0);
    }

    public PhysicalImageImpl(ImageType imageType, String name, PhysicalSize referenceGridSlideSize, PhysicalPoint referenceGridOrigin, int colour, double micronsPerPixel) {
        this.imageType = imageType;
        this.name = name;
        this.referenceGridSlideSize = referenceGridSlideSize;
        this.referenceGridOrigin = referenceGridOrigin;
        this.colour = colour;
        this.micronsPerPixel = micronsPerPixel;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public ImageType getImageType() {
        return imageType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getMicronsPerPixel() {
        // Taken from the first layer in sorted order, or -1 when no layer has been added; the next
        // two getters follow the same rule.
        return layers.isEmpty() ? -1 : layers.get(0).getMicronsPerPixel();
    }

    @Override
    public double getMicronsPerLayer() {
        return layers.isEmpty() ? -1 : layers.get(0).getMicronsPerLayer();
    }

    @Override
    public double getMicronsPerTile() {
        return layers.isEmpty() ? -1 : layers.get(0).getMicronsPerTile();
    }

    @Override
    public PhysicalPoint getRelativeOrigin() {
        // Only valid after setSlide, which MutablePhysicalSlideImpl.addImage calls.
        if (slide == null) {
            throw new IllegalStateException("Slide has not been set yet");
        }
        PhysicalPoint slideOrigin = slide.getReferenceGridOrigin();
        // Offset of this image's grid origin from the slide's; e.g. image origin (1000, 500) and
        // slide origin (200, 100) give (800, 400).
        double dx = referenceGridOrigin.getX() - slideOrigin.getX();
        double dy = referenceGridOrigin.getY() - slideOrigin.getY();
        return new PhysicalPoint(dx, dy);
    }

    @Override
    public int getColour() {
        // Masks to the low 24 bits, dropping any alpha byte, so 0xFF336699 reads back as 0x336699.
        return colour & 0xFFFFFF;
    }

    @Override
    public double getImageMicronsPerPixel() {
        // The value given to the constructor, independent of the layers, unlike
        // getMicronsPerPixel.
        return micronsPerPixel;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Iterable<PhysicalSlide> getLayers() {
        // The raw cast lets the layer list be copied into a list typed by the returned element
        // type; the caller gets a new list.
        List<? extends PhysicalSlide> list = new ArrayList<>(layers.size());
        ((List) list).addAll(layers);
        return (List<PhysicalSlide>) list;
    }

    @Override
    public int getLayerCount() {
        return layers.size();
    }

    @Override
    public LayerInfo getLayer(int i) {
        // Only the upper bound is checked; a negative index fails inside LinkedList.get.
        if (i >= layers.size()) {
            throw new IllegalArgumentException("Layer index " + i + " is out of bounds, maximum index is " + (layers.size() - 1));
        }
        return layers.get(i);
    }

    @Override
    public SlideInfo getSlide() {
        return slide;
    }

    //-- Mutable methods -------

    public void addLayer(PhysicalImageLayer layer) {
        layers.add(layer);
        // Sorting first means every layer's index, not only the new one's, is reset to its
        // position after the insert.
        Collections.sort(layers);
        for (PhysicalImageLayer l : layers) {
            l.setIndex(layers.indexOf(l));
        }
        layer.setImage(this);
    }

    @Override
    public void setSlide(SlideGridReference slide) {
        this.slide = slide;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    //-- Inherited methods -------
    public int compareWith(ImageInfo other) {
        return PhysicalSlides.compareImages(this, other);
    }

    /**
     * Copies only the constructor fields; layers, index and slide are not carried over.
     */
    public PhysicalImageImpl copyHeader() {
        return new PhysicalImageImpl(imageType, name, referenceGridSlideSize, referenceGridOrigin, colour, micronsPerPixel);
    }

    public PhysicalImageImpl deepCopy() {
        PhysicalImageImpl copy = copyHeader();
        for (PhysicalImageLayer layer : layers) {
            // Each copied layer goes through addLayer, so the copy's layers get fresh indexes and
            // point at the copy.
            copy.addLayer(layer.copy());
        }
        return copy;
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((ImageInfo) o);
    }

    @Override
    public PhysicalImageView copy() {
        return deepCopy();
    }

}
