/*
 * Picks how the tiles of a requested level are produced, after checking the slide image out of
 * VirtualImagePool. When PhysicalSlideUtils.matches finds the requested image, scale and z-level
 * among the physical layers and the file is JPEG 2000, it returns a JpegTileGenerator that decodes
 * from the file. Otherwise it merges layers, finds a source layer at twice the requested scale and
 * returns a ScalingTileGenerator that reads that layer through TileSourceCache. Any exception or
 * unmatched case yields TileGenerator.EMPTY, and the image is handed back to the pool in the
 * finally block.
 */
package viewer.display;

import com.quatetix.mscope.common.media.LevelIndexException;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImagePool;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlideUtils;

import java.io.File;

import org.apache.log4j.Logger;

public class TileGeneratorFactory
{
	private static final Logger LOG = Logger.getLogger(TileGenerator.class);

	public static TileGenerator create(TileSourceSpec spec)
	{
		TileGenerator generator = TileGenerator.EMPTY;
		VirtualImagePool pool = VirtualImagePool.getInstance();
		VirtualImage image = null;
		try
		{
			LevelIndex original = spec.getLevelIndex();
			String originalPath = original.getPath();
			image = pool.checkOutWithScale(new File(originalPath), -1, true);
			PhysicalSlideView layers = image.getPhysicalSlide();
			if (!PhysicalSlideUtils.matches(layers, original.getImageIndex(), spec.getScale(), original.getZLevel()))
			{
				PhysicalSlideView merged = LayerMerger.mergeLayers(image.getPhysicalSlide());

				PhysicalSlide targetLayer = PhysicalSlideUtils.getLayer(merged, original.getLayer());
				PhysicalSlide sourceLayer = findSourceLayer(merged, original.getImageIndex(), spec.getScale(), original.getZLevel());

				// Ratio of target to source magnification. A target at 10 over a source at 20
				// gives 0.5, and a ratio of exactly 1 leaves the EMPTY generator.
				double scale = targetLayer.getScale() / sourceLayer.getScale();
				if (scale != 1)
				{
					LevelIndex sourceSpec = LevelIndex.of(sourceLayer.getImage().getIndex(), sourceLayer.getIndex(), original.getZLevel(), originalPath);
					TileSourceSpec baseSpec = new TileSourceSpec(sourceSpec, sourceLayer.getScale());
					generator = new ScalingTileGenerator((LayerTileSource) TileSourceCache.getInstance().get(baseSpec), scale);
				}
			}
			else
			{
				File originalFile = new File(originalPath);
				PhysicalSlide layer = PhysicalSlideUtils.getLayer(layers, original.getLayer());
				// Only JPEG 2000 files get a direct generator; any other format leaves the EMPTY
				// generator.
				if (TextUtils.areEqual(VirtualImageUtils.getFormatName(originalFile), VirtualImageUtils.ImageType.JPEG2K.getFormat()))
				{
					generator = new JpegTileGenerator(originalFile, layer.getLayerSize(), layer.getTileSize());
				}
			}
		}
		catch (Exception e)
		{
			LOG.error("Could not create tile generator for: " + TextUtils.describe(spec) + " do nothing generator returned");
		}
		finally
		{
			try
			{
				// Runs whether or not checkout succeeded, so image may be null here. An
				// MScopeException from check-in is ignored.
				pool.checkInImage(image);
			}
			catch (MScopeException e)
			{
			}
		}
		return generator;
	}

	private static PhysicalSlide findSourceLayer(PhysicalSlideView layers, int image, double targetScale, int zlevel)
			throws LevelIndexException, MScopeException
	{
		PhysicalImageView layerList = PhysicalSlideUtils.getLayers(layers, image);
		PhysicalSlide sourceLayer = PhysicalSlideUtils.findLayer(layerList, targetScale);
		// Accepts the found layer only when the requested scale is exactly half of its scale and
		// it holds the requested z-level, so a requested 10 needs a source at 20.
		if (sourceLayer != null
				&& (targetScale / sourceLayer.getScale()) == 0.5
				&& CollectionUtils.contains(sourceLayer.getZLevels(), zlevel))
		{
			return sourceLayer;
		}
		throw new MScopeException("No source layer exists for image: " + image + ", relativeMagIndex: " + targetScale + " and zLevel: " + zlevel);
	}
}
