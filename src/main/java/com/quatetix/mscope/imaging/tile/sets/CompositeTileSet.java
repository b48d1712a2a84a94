/*
 * Groups several tile sets under one image layer and answers tile queries across all of them. The
 * constructor copies the list and counts members by image type once, so both counts are fixed for
 * the object's life.
 */
package com.quatetix.mscope.imaging.tile.sets;

import viewer.display.ImageLayer;

import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.util.ArrayList;
import java.util.List;

public class CompositeTileSet implements ViewportTileSet {

	private final ImageLayer slide;
	private final List<TileSet> tileSets;
	/**
	 * Non-null only when the constructor got exactly one set; it lets containsTile skip the loop.
	 */
	private TileSet onlySet;
	private int fluorescenceCount = 0;
	private int otherCount = 0;

	public CompositeTileSet(ImageLayer slide, List<TileSet> tileSets) {
		this.slide = slide;
		this.tileSets = new ArrayList<>(tileSets.size());
		if (tileSets.size() == 1) {
			onlySet = tileSets.get(0);
		}
		this.tileSets.addAll(tileSets);

		// Count the tile sets by image type.
		if (this.onlySet != null) {
			countSet(onlySet);
		} else {
			for (TileSet set : tileSets) {
				countSet(set);
			}
		}
	}

	/**
	 * HR_FLUORESCENCE raises fluorescenceCount and every other type, including a null type, raises
	 * otherCount; e.g. two fluorescence sets and one other give 2 and 1.
	 */
	private void countSet(TileSet set) {
		ImageType imageType = set.getSlide().getImageType();
		if (imageType == ImageType.HR_FLUORESCENCE) {
			++fluorescenceCount;
		} else {
			++otherCount;
		}

	}

	public ImageLayer getSlide() {
		return slide;
	}

	@Override
	public Iterable<TileSet> getTileSets() {
		// Returns the internal copy itself, not a further copy.
		return tileSets;
	}

	@Override
	public boolean containsTile(TileIndex tileIndex) {
		if (this.onlySet != null) {
			return onlySet.containsTile(tileIndex);
		}

		// An empty list falls through to false.
		for (TileSet set : tileSets) {
			if (set.containsTile(tileIndex)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEmpty() {
		return tileSets.isEmpty();
	}

	@Override
	public int getFluorescenceCount() {
		return this.fluorescenceCount;
	}

	@Override
	public int getOtherCount() {
		return this.otherCount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Exact class match, so subclass instances never compare equal to a CompositeTileSet.
		if ((o == null) || (this.getClass() != o.getClass())) {
			return false;
		}
		CompositeTileSet that = (CompositeTileSet) o;
		return ObjectUtils.equalsSafe(this.slide, that.getSlide())
				&& ObjectUtils.equalsSafe(this.tileSets, that.getTileSets());
	}

	@Override
	public int hashCode() {
		int result = this.slide != null ? this.slide.hashCode() : 0;
		result = 31 * result + (this.tileSets != null ? this.tileSets.hashCode() : 0);
		// onlySet is derived from the list, so including it keeps the hash consistent with equals.
		result = 31 * result + (this.onlySet != null ? this.onlySet.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Tile Set - ");
		for (TileSet set : tileSets) {
			// Every region is followed by ", ", so the text ends with a separator; an empty set
			// prints only the prefix.
			sb.append(set.getRegion()).append(", ");
		}
		return sb.toString();
	}

}
