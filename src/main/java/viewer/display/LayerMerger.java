package viewer.display;

import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;

import java.util.Comparator;
import java.util.TreeSet;

public class LayerMerger {

	/**
	 * Copies the layout, inserting a downsampled layer wherever two
	 * consecutive layers of an image do not differ by a factor of 0.5.
	 */
	public static PhysicalSlideView mergeLayers(PhysicalSlideView input) {
		return mergeLayers(input, 0.5D);
	}

	/**
	 * Copies the layout, inserting a downsampled layer wherever two
	 * consecutive layers of an image do not differ by the given factor.
	 * @param input the layout to copy
	 * @param downSample the expected scale ratio between consecutive layers
	 * @return the copied layout
	 */
	public static PhysicalSlideView mergeLayers(PhysicalSlideView input, double downSample) {
		// Loop through layers and build new layers from native level data
		final MutablePhysicalSlide slide = 
				((MutablePhysicalSlide)input).copy();
		
		// Images are processed in ascending getIndex() order. The input and its images and layers
		// must be the Mutable/Impl types cast above.
		for (ImageInfo image : 
				CollectionUtils.sorted(input.getImages(), levelOrder())) {
			final PhysicalImageImpl image2 = ((PhysicalImageImpl)image).copyHeader();
			PhysicalSlide last = null;
			for (PhysicalSlide layer : image.getLayers()) {
				PhysicalLayerImpl c0 = ((PhysicalLayerImpl)layer).copy2();

				// At most one layer is inserted before each layer whose scale ratio to the
				// previous one is not exactly downSample. It is derived from the previous layer,
				// so with scales 1.0 and 0.25 at factor 0.5, one 0.5 layer is added and its
				// microns per pixel double.
				if (last != null && !isSameScale(last, layer, downSample)) {
					final PhysicalLayerImpl c2 = new PhysicalLayerImpl(
							last.getSourceSize().scale(downSample), 
							last.getTargetSize().scale(downSample), 
							last.getMicronsPerTile() * downSample, 
							last.getScale() * downSample, 
							last.getMicronsPerPixel() * (1.0D / downSample), 
							new TreeSet<Integer>(CollectionUtils.copyOf(last.getZLevels())),
							false);
					c2.setTileCount(last.getTileCount());
					image2.addLayer(c2);
				}
				image2.addLayer(c0);
				// The next comparison uses the previous original layer, never the inserted one.
				last = c0;
			}
			slide.addImage(image2);
		}
		
		return slide;
	}
	
	private static boolean isSameScale(PhysicalSlide s1, PhysicalSlide s2, double factor) {
		// Exact floating-point equality of s2/s1. For example, 0.25/0.5 matches 0.5.
		return factor == s2.getScale() / s1.getScale();
	}

	//============================================================
	// Helpers
	//------------------------------------------------------------
	
	private static Comparator<ImageInfo> levelOrder() {
		return new Comparator() {
			
			private int compareLevels(ImageInfo l1, ImageInfo l2) {
				return Integer.valueOf(l1.getIndex()).compareTo(l2.getIndex());
			}
			
			@Override
			public int compare(Object o1, Object o2) {
				return compareLevels((ImageInfo)o1, (ImageInfo)o2);
			}
		};
	}

}
