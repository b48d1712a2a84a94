/*
 * Builds slide metadata incrementally: each image passed to addImage is numbered by arrival, kept
 * both in arrival order and in sorted order, folded into the running bottom-magnification and
 * microns-per-pixel extremes, and given this slide as its grid reference. Lookup by index reads
 * the arrival-order list, while enumeration and the image type searches read the sorted list. The
 * reference grid origin it exposes lets each image work out its offset relative to the slide.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.PhysicalPoint;
import com.quatetix.mscope.common.media.PhysicalSize;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlides;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MutablePhysicalSlideImpl implements MutablePhysicalSlide, SlideGridReference {

    private final MagnificationType magnificationType;
    private final ZLevelType zLevelType;
    private final ImageSize slideSize;
    private final PhysicalPoint referenceGridOrigin;
    private final PhysicalSize referenceGridSlideSize;
    /**
     * Kept in the images' natural order and re-sorted after every add; getImages and the image
     * type searches read this list.
     */
    private final List<MutablePhysicalImage> sortedImages = new LinkedList<>();
    /**
     * Arrival order, so position i holds the image whose index was set to i.
     */
    private final List<MutablePhysicalImage> imageList = new ArrayList<>();
    private Color backgroundColour;
    /**
     * Both extremes use -1 to mean that no image has been added yet.
     */
    private double maxMicronsPerPixel = -1;
    private double minMicronsPerPixel = -1;

    public MutablePhysicalSlideImpl(MagnificationType magnificationType, ZLevelType zLevelType, ImageSize slideSize) {
        this(magnificationType, zLevelType, slideSize, PhysicalSlides.DEFAULT_GRID_ORIGIN, PhysicalSlides.DEFAULT_GRID_SIZE);
    }

    public MutablePhysicalSlideImpl(MagnificationType magnificationType, ZLevelType zLevelType, ImageSize slideSize,
            PhysicalPoint referenceGridOrigin, PhysicalSize referenceGridSlideSize) {
        super();
        this.magnificationType = magnificationType;
        this.zLevelType = zLevelType;
        this.slideSize = slideSize;
        this.referenceGridOrigin = referenceGridOrigin;
        this.referenceGridSlideSize = referenceGridSlideSize;
    }

    @Override
    public MagnificationType getMagnificationType() {
        return magnificationType;
    }

    @Override
    public ZLevelType getZLevelType() {
        return zLevelType;
    }

    /**
     * Largest bottom magnification among the added images, or -1 when there are none.
     */
    @Override
    public double getBottomMagnification() {
        return maxMicronsPerPixel;
    }

    @Override
    public double getBottomMicronsPerPixel() {
        return minMicronsPerPixel;
    }

    @Override
    public ImageSize getSlideSize() {
        return slideSize;
    }

    @Override
    public PhysicalPoint getReferenceGridOrigin() {
        return referenceGridOrigin;
    }

    @Override
    public Color getBackgroundColour() {
        return backgroundColour;
    }

    @Override
    public Iterable<ImageInfo> getImages() {
        // Returns a fresh list in sorted order, so callers cannot change the slide's own lists
        // through it.
        List<ImageInfo> result = new ArrayList<>(sortedImages.size());
        result.addAll(sortedImages);
        return result;
    }

    @Override
    public int getImageCount() {
        return sortedImages.size();
    }

    @Override
    public int getFluorescenceImageIndex() {
        return PhysicalSlides.indexOfImageType(sortedImages, ImageType.HR_FLUORESCENCE);
    }

    @Override
    public int getBrightFieldImageIndex() {
        return PhysicalSlides.indexOfImageType(sortedImages, ImageType.HR_BRIGHT_FIELD, ImageType.OVERVIEW);
    }

    @Override
    public PhysicalImageView getImage(int index) {
        // Only the upper bound is checked here; a negative index reaches ArrayList.get and fails
        // there with IndexOutOfBoundsException.
        if (index >= sortedImages.size()) {
            throw new IllegalArgumentException("Image index " + index + " is out of bounds, maximum index is " + (sortedImages.size() - 1));
        }
        return imageList.get(index);
    }

    // Mutable methods ---------------------------------------------------------
    public void setBackgroundColour(Color backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    @Override
    public void addImage(MutablePhysicalImage image) {
        // The index is the count before insertion, so the first image gets 0, the second 1, and so
        // on.
        image.setIndex(sortedImages.size());
        imageList.add(image);
        sortedImages.add(image);
        // The -1 test takes the first image's value unconditionally; e.g. bottom magnifications 20
        // then 40 move the stored maximum from -1 to 20 to 40.
        if (image.getBottomMagnification() > maxMicronsPerPixel || maxMicronsPerPixel == -1) {
            maxMicronsPerPixel = image.getBottomMagnification();
        }
        if (image.getBottomMicronsPerPixel() < minMicronsPerPixel || minMicronsPerPixel == -1) {
            minMicronsPerPixel = image.getBottomMicronsPerPixel();
        }
        // Re-sorting the whole list on each add keeps sortedImages ordered whatever order the
        // images arrive in.
        Collections.sort(sortedImages);
        // Set last, so the image gets its slide back reference only after this slide has been
        // updated.
        image.setSlide(this);
    }

    // inherited methods -------------------------------------------------------
    @Override
    public String toString() {
        return "PhysicalSlideImpl {"
                + "backgroundColour: " + backgroundColour
                + ", images: " + sortedImages
                + ", magnificationType: " + magnificationType
                + ", referenceGridOrigin: " + referenceGridOrigin
                + ", referenceGridSlideSize: " + referenceGridSlideSize
                + ", slideSize: " + slideSize
                + ", zLevelType: " + zLevelType
                + '}';
    }

    @Override
    public MutablePhysicalSlide copy() {
        // The copy has the same header but no images; the slide size is rebuilt through its copy
        // constructor, while grid origin and grid size are passed as the same objects.
        MutablePhysicalSlideImpl copy = new MutablePhysicalSlideImpl(
                magnificationType,
                zLevelType,
                new ImageSize(slideSize),
                referenceGridOrigin,
                referenceGridSlideSize);
        copy.setBackgroundColour(backgroundColour);
        return copy;
    }

}
