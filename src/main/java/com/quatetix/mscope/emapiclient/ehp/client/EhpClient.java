/*
 * Plans which image tiles a requested view position needs and starts downloading them, using a
 * tile cache and a requirement filter shared with the downloader. buildPlan reads the current area
 * threshold and delegates to the static createPlan, which computes an inner tile set and, when
 * asked, a second set for a wider scale. applyPlan then narrows the filter to the wider set and
 * hands both sets to the downloader. reset clears the filter.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.ActionExecutor;
import viewer.display.Holder;
import viewer.display.MediaMath;
import viewer.display.RequestedImagePosition;
import viewer.display.TilePosition;

import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;
import com.quatetix.mscope.imaging.util.CachingTileSetBuilder;
import com.quatetix.mscope.imaging.util.DefaultTileSetBuilder;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.imaging.util.TileSetBuilder;

import java.net.URL;

public class EhpClient {
	
	private final Holder<Long> thresholdSupplier;
	private final TileRequirementFilter requirementFilter;
	private final TileDownloader downloader;
	private final TileSetBuilder tileSetFactory;
	

	public EhpClient(URL url, TileCache<TileIndex, Tile> cache, FailureHandler handler,
			Holder<Long> thresholdSupplier, ActionExecutor action, ActionExecutor updateExecutor, boolean isSamplePreview) {
		this.thresholdSupplier = thresholdSupplier;
		requirementFilter = new TileRequirementFilter(cache);
		tileSetFactory = new CachingTileSetBuilder(new DefaultTileSetBuilder());
		// Sample previews fetch with SingleTileDownloader, all other views with
		// MultiTileDownloader; both share the same cache, filter and executors.
		if (isSamplePreview) {
			
		downloader = new SingleTileDownloader(
				url, cache, requirementFilter,
				handler, action, updateExecutor);
		} else {

			downloader = new MultiTileDownloader(
					url, cache, requirementFilter,
					handler, action, updateExecutor);
		}
	}

	public void reset() {
		requirementFilter.reset();
	}

	public TilePosition buildPlan(RequestedImagePosition request, ImageSelection currentSelection, boolean priorityInner) {
		// The threshold is read anew on every call, so changes in the holder affect the next plan.
		long threshold = thresholdSupplier.get();
		return createPlan(request, currentSelection, priorityInner, threshold, tileSetFactory);
	}

	public static TilePosition createPlan(
			RequestedImagePosition request, ImageSelection currentSelection, boolean priorityInner,
			long areaThreadhold, TileSetBuilder tileSetFactory) {
		// A scale covering the whole image is handled specially: it needs no tile sets
		MediaScale wholeScale, innerScale;		
		ImageSize fullLayoutSize = request.getLayout().getSize();
		// The extent is rotated for the request's display mode, then fitted into the layout size
		// before it is anchored.
		ImageSize realSize = MediaMath.rotatedSize(request.getExtent(), request.getMode());
		realSize = realSize.fitTo(fullLayoutSize);
		innerScale = new MediaScale(request.getAnchor(), realSize, fullLayoutSize).clipTo(fullLayoutSize); // centred on the origin

		if (innerScale.getSize().isEmpty()) { // nothing of the image in view: the empty slide (CompassRenderer)
			return new TilePosition(request, innerScale, innerScale, TileSet2.EMPTY, TileSet2.EMPTY, currentSelection);
		} else {
			TileSet2 innerTileSet = tileSetFactory.buildTileSet(request.getLayout(), innerScale, currentSelection);
			// The threshold's value is not used, only its sign: a negative threshold, or
			// priorityInner being false, makes both sets the inner set.
			if (priorityInner && areaThreadhold>=0) {
				// The wider scale is derived from the inner scale with factor 0.40 and limited by
				// the full layout size; its tile set becomes the position's main set.
				wholeScale = innerScale.withFactor(0.40, fullLayoutSize);
				TileSet2 wholeTileSet = tileSetFactory.buildTileSet(request.getLayout(), wholeScale, currentSelection);
				return new TilePosition(request, innerScale, wholeScale, innerTileSet, wholeTileSet, currentSelection);
			} else {
				return new TilePosition(request, innerScale, innerScale, innerTileSet, innerTileSet, currentSelection);
			}
		}
	}

	public void applyPlan(TilePosition position) {
		TileSet2 innerTileSet = position.getInnerTileSet();
		TileSet2 wholeTileSet = position.getTileSet();
		// The filter is set to the wider set before the download starts, so the downloader's
		// requirement checks already see the new plan.
		requirementFilter.setTileSet(wholeTileSet);
		downloader.download(innerTileSet, wholeTileSet, position);
	}
}
