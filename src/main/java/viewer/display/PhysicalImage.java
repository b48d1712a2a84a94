/*
 * Builds a read-only SlideImage from a PhysicalImageDto and its owning Slide, then builds one
 * PhysicalLayer per layer DTO and links it back to this image. The constructor copies the scalar
 * fields and wraps the reference grid values in GridSize and GridOffset. It fills the layers array
 * last, so every field except that array is set before any layer sees this object. Ordering,
 * through both compareImages and compareTo, is left to PhysicalOrder.
 */
package viewer.display;

import com.quatetix.mscope.common.media.GridOffset;
import com.quatetix.mscope.common.media.GridSize;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalOrder;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.Slide;
import com.quatetix.mscope.imaging.slides.physical.SlideImage;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalImageDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;

import java.util.Arrays;
import java.util.List;

class PhysicalImage implements SlideImage {

	private final int index;

	private final ImageType imageType;

	private final String description;

	private final double bottomMagnification;

	private final double bottomMicronsPerPixel;

	private final double bottomRelativeMagnificationIndex;

	private final GridSize referenceGridSize;

	private final GridOffset referenceGridOffset;

	private final Slide image;

	private final int channelMultipliers;

	private final double emissionWavelength;

	private final PhysicalSlide[] layers;

	PhysicalImage(
			PhysicalImageDto dto,
			Slide slide
	)
	{
		index = dto.getIndex();
		// The DTO integer is used as an ordinal into ImageType.values(), so 0 selects the first
		// constant; a negative value, or one at least the number of constants, throws
		// ArrayIndexOutOfBoundsException.
		imageType = ImageType.values()[dto.getImageType()];
		description = dto.getDescription();
		bottomMagnification = dto.getBottomMagnification();
		bottomRelativeMagnificationIndex = dto.getBottomRelativeMagnificationIndex();
		bottomMicronsPerPixel = dto.getBottomMicronsPerPixel();
		referenceGridSize = new GridSize(
				dto.getReferenceGridImageWidth(),
				dto.getReferenceGridImageHeight());
		referenceGridOffset = new GridOffset(
				dto.getReferenceGridImageOffsetX(),
				dto.getReferenceGridImageOffsetY());
		image = slide;
		channelMultipliers = dto.getChannelMultipliers();
		emissionWavelength = dto.getEmissionWavelength();

		final List<PhysicalLayerDto> layerDtos = dto.getLayers();
		// The array is sized to the DTO list, so an empty list gives an image with zero layers and
		// getLayers returns an empty list.
		this.layers = new PhysicalSlide[layerDtos.size()];
		for (int i = 0; i < layerDtos.size(); i++)
		{
			// Each layer receives this image as its owner; setLayer then requires that the layer's
			// index equals its list position, so a DTO at position 1 carrying index 2 aborts
			// construction with IllegalArgumentException.
			setLayer(new PhysicalLayer(layerDtos.get(i), this), i);
		}
	}

	@Override public int getIndex() {
		return index;
	}

	@Override public ImageType getImageType() {
		return imageType;
	}

	@Override public String getDescription() {
		return description;
	}

	@Override public double getBottomMagnification() {
		return bottomMagnification;
	}

	@Override public double getBottomRelativeMagnificationIndex() {
		return bottomRelativeMagnificationIndex;
	}

	@Override public double getBottomMicronsPerPixel() {
		return bottomMicronsPerPixel;
	}

	@Override public GridOffset getReferenceGridOffset() {
		return referenceGridOffset;
	}

	@Override public int getChannelMultipliers() {
		return channelMultipliers;
	}

	@Override public double getEmissionWavelength() {
		return emissionWavelength;
	}

	@Override public Iterable<PhysicalSlide> getLayers() {
		// Arrays.asList returns a fixed-size list view over the layers array rather than a copy.
		return Arrays.asList(this.layers);
	}

	@Override public int getLayerCount() {
		return layers.length;
	}

	@Override public Slide getImage() {
		return image;
	}

	public int compareImages(SlideImage other) {
		return PhysicalOrder.compare(this, other);
	}

	@Override public String toString() {
		return new StringBuilder().append("PhysicalImageImpl {")
				.append("imageType: ").append(imageType)
				.append(", description: '").append(description)
				.append('\'')
				.append(", bottomMagnification: ").append(bottomMagnification)
				.append('}').toString();
	}

	private void setLayer(PhysicalSlide layer, int index)
	{
		// This is an identity comparison, not equals: the layer must hold exactly this instance as
		// its image.
		if (layer.getImage() != this) {
			throw new IllegalArgumentException("Layer does not belong to this image");
		}
		if (layer.getIndex() != index) {
			throw new IllegalArgumentException("Layer has wrong index");
		}
		this.layers[index] = layer;
	}

	@Override
	public int compareTo(Object o) {
		return compareImages((SlideImage) o);
	}
}
