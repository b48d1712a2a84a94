/*
 * Holds one resolution level of a slide image as immutable values read from a PhysicalLayerDto,
 * with a back-reference to the owning SlideImage. The constructor turns paired DTO numbers into
 * ImageSize, MediaType2 and MaximumTileDisplacementImpl objects, and the getters only return them.
 * Equality looks at the relative magnification index and the owning image, while the hash code,
 * computed once and cached, mixes in further fields. Ordering, through compareLayers and
 * compareTo, is left to PhysicalOrder.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.imaging.slides.physical.LayerKey;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacementImpl;
import com.quatetix.mscope.imaging.slides.physical.PhysicalOrder;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.SlideImage;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

class PhysicalLayer implements PhysicalSlide {

	private final int index;
	private final ImageSize layerSize;
	private final ImageSize tileSize;
	private final ImageSize tileOverlap;
	private final MediaType2 tileCount;
	private final double magnification;
	private final double micronsPerPixel;
	private final double relativeMagnificationIndex;
	private final MaximumTileDisplacement maximumTileDisplacement;
	private final Color alphaColour;
	private final SlideImage image;
	private final List<Integer> zLevels;
	private final boolean nativeLayer;

	/**
	 * Null until hashCode first runs; after that it holds the computed value for all later calls.
	 */
	private Integer cachedHash = null;

	public PhysicalLayer(PhysicalLayerDto dto, SlideImage image) {
		index = dto.getIndex();
		layerSize = new ImageSize(
				dto.getLayerWidth(),
				dto.getLayerHeight());
		tileSize = new ImageSize(
				dto.getTileWidth(),
				dto.getTileHeight());
		tileOverlap = new ImageSize(
				dto.getTileOverlapX(),
				dto.getTileOverlapY());
		tileCount = new MediaType2(
				dto.getTileCountX(),
				dto.getTileCountY());
		magnification = dto.getMagnification();
		micronsPerPixel = dto.getMicronsPerPixel();
		relativeMagnificationIndex = dto.getRelativeMagnificationIndex();
		maximumTileDisplacement =
				new MaximumTileDisplacementImpl(
						dto.getMaximumTileDisplacementNorth(),
						dto.getMaximumTileDisplacementEast(),
						dto.getMaximumTileDisplacementSouth(),
						dto.getMaximumTileDisplacementWest());
		// When the DTO flags an alpha colour, its int is read as packed RGB with full opacity, so
		// 0xFF0000 becomes pure red; otherwise the field is null and getAlphaColour returns null.
		alphaColour = dto.isHasAlphaColour()?new Color(dto.getAlphaColour()) :null;
		this.image = image;
		// The DTO's list reference is kept as given; getZLevels wraps it in an unmodifiable view
		// and zLevelCount reads its size, so a null list makes both throw NullPointerException.
		this.zLevels = dto.getZLevels();
		this.nativeLayer = dto.isNativeLayer();
	}

	@Override public int getIndex() {
		return index;
	}

	@Override public double getMagnification() {
		return magnification;
	}

	@Override public double getMicronsPerPixel() {
		return micronsPerPixel;
	}

	/**
	 * The scale reported to callers is the relative magnification index from the DTO.
	 */
	@Override public double getScale() {
		return relativeMagnificationIndex;
	}

	@Override public ImageSize getTileSize() {
		return tileSize;
	}

	@Override public ImageSize getTileOverlap() {
		return tileOverlap;
	}

	@Override public MediaType2 getTileCount() {
		return tileCount;
	}

	@Override public MaximumTileDisplacement getMaximumTileDisplacement() {
		return maximumTileDisplacement;
	}

	@Override public ImageSize getLayerSize() {
		return layerSize;
	}

	@Override public SlideImage getImage() {
		return image;
	}

	@Override
	public LayerKey getKey() {
		// The key pairs the owning image's index with this layer's index, so it needs a non-null
		// image.
		return new LayerKey(getImage().getIndex(), getIndex());
	}

	@Override public Color getAlphaColour() {
		return alphaColour;
	}

	@Override public Iterable<Integer> getZLevels()
	{
		return Collections.unmodifiableList(zLevels);
	}

	public int zLevelCount()
	{
		return zLevels.size();
	}

	@Override public boolean hasMultipleZLevels() {
		// A layer with one z level, or none, counts as single-level.
		return zLevelCount() > 1;
	}

	@Override public boolean isNativeLayer() {
		return nativeLayer;
	}

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PhysicalLayer)) return false;

		final PhysicalLayer that = (PhysicalLayer) o;

		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
		if (Double.compare(that.relativeMagnificationIndex, relativeMagnificationIndex) != 0) {
			return false;
		}
		// Two layers with null images are equal here; otherwise the owning images decide through
		// their own equals.
		return !(image != null ? !image.equals(that.image) : that.image != null);
	}

	@Override public int hashCode() {
		if (this.cachedHash == null) {
			int result;
			long temp;
			result = index;
			result = 31 * result + (layerSize != null ? layerSize.hashCode() : 0);
			result = 31 * result + (tileSize != null ? tileSize.hashCode() : 0);
			// Both 0.0 and -0.0 pass the equality test with +0.0 and contribute 0; any other value
			// folds its 64 bits into 32 by XOR of the high and low halves.
			temp = magnification != +0.0d ? Double.doubleToLongBits(magnification) : 0L;
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			temp = micronsPerPixel != +0.0d ? Double.doubleToLongBits(micronsPerPixel) : 0L;
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			temp = relativeMagnificationIndex != +0.0d ? Double.doubleToLongBits(relativeMagnificationIndex) : 0L;
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			result = 31 * result + (image != null ? image.hashCode() : 0);
			result = 31 * result + (nativeLayer?1:0);
			this.cachedHash = result;
		}

		return this.cachedHash;
	}

	public int compareLayers(PhysicalSlide other) {
		return PhysicalOrder.compare(this, other);
	}

	@Override public String toString() {
		// The output embeds the owning image's toString, which for a PhysicalImage prints its
		// type, description and bottom magnification.
		return new StringBuilder().append("PhysicalLayerImpl {")
				.append("alphaColour: ").append(alphaColour)
				.append(", image: ").append(image)
				.append(", index: ").append(index)
				.append(", layerSize: ").append(layerSize)
				.append(", magnification: ").append(magnification)
				.append(", maximumTileDisplacement: ").append(maximumTileDisplacement)
				.append(", micronsPerPixel: ").append(micronsPerPixel)
				.append(", relativeMagnificationIndex: ").append(relativeMagnificationIndex)
				.append(", tileCount: ").append(tileCount)
				.append(", tileOverlap: ").append(tileOverlap)
				.append(", tileSize: ").append(tileSize) +
				", zLevels: " + zLevels +
				", isNative: " + nativeLayer +
				'}'
				;
	}

	@Override
	public int compareTo(Object o) {
		return compareLayers((PhysicalSlide) o);
	}
}
