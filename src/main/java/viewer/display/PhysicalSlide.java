/*
 * Builds an immutable slide description from a transfer object, turning ordinal codes into enums
 * and wrapping each image DTO with a reference back to this slide. The image list is fixed at
 * construction, and the fluorescence and bright-field indexes are looked up lazily and cached once
 * found.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlides;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalImageDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhysicalSlide implements SlideInfo {

    private final MagnificationType magnificationType;
    private final ZLevelType zLevelType;
    private final double bottomMagnification;
    private final double bottomMicronsPerPixel;
    private final ImageSize slideSize;
    private final Color backgroundColour;
    private final List<ImageInfo> images;

    public PhysicalSlide(PhysicalSlideDto dto) {
        // The DTO carries enum ordinals; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.magnificationType = MagnificationType.values()[dto.getMagnificationType()];
        this.zLevelType = ZLevelType.values()[dto.getZLevelType()];
        this.bottomMagnification = dto.getBottomMagnification();
        this.bottomMicronsPerPixel = dto.getBottomMicronsPerPixel();
        this.slideSize = new ImageSize(dto.getSlideWidth(), dto.getSlideHeight());
        // Null means the DTO had no background colour.
        this.backgroundColour = (dto.isHasBackgroundColour()) ? new Color(dto.getBackgroundColour()) : null;
        List<? extends PhysicalImageDto> dtoImages = dto.getImages();
        List<ImageInfo> list = new ArrayList<>(dtoImages.size());
        for (PhysicalImageDto imageDto : dtoImages) {
            // The slide is handed to each image before its images field is assigned, so the image
            // list is not yet available at that point.
            list.add(new PhysicalImage(imageDto, this));
        }
        // Wrapped as unmodifiable, so getImages can return it directly without callers altering
        // it.
        this.images = Collections.unmodifiableList(list);
    }

    @Override
    public MagnificationType getMagnificationType() {
        return this.magnificationType;
    }

    @Override
    public ZLevelType getZLevelType() {
        return this.zLevelType;
    }

    @Override
    public double getBottomMagnification() {
        return this.bottomMagnification;
    }

    @Override
    public double getBottomMicronsPerPixel() {
        return this.bottomMicronsPerPixel;
    }

    @Override
    public ImageSize getSlideSize() {
        return this.slideSize;
    }

    @Override
    public Color getBackgroundColour() {
        return this.backgroundColour;
    }

    @Override
    public Iterable<ImageInfo> getImages() {
        return this.images;
    }

    @Override
    public int getImageCount() {
        return images.size();
    }

    /**
     * -1 means not looked up yet; a negative search result is not cached, so an absent type is
     * searched again on every call.
     */
    private int fluorescenceImageIndex = -1;

    @Override
    public int getFluorescenceImageIndex() {
        if (fluorescenceImageIndex < 0) {
            fluorescenceImageIndex = PhysicalSlides.indexOfImageType(images, ImageType.HR_FLUORESCENCE);
        }
        return fluorescenceImageIndex;
    }

    private int brightFieldImageIndex = -1;

    @Override
    public int getBrightFieldImageIndex() {
        if (brightFieldImageIndex < 0) {
            // Searches for a high-resolution bright-field image or an overview, with the same
            // caching as the fluorescence index.
            brightFieldImageIndex = PhysicalSlides.indexOfImageType(images, ImageType.HR_BRIGHT_FIELD, ImageType.OVERVIEW);
        }
        return brightFieldImageIndex;
    }
}
