/*
 * Base for images whose layers have their own sizes. Each layer is compared with the full image to
 * get a power-of-two downsample factor, and from that factor come its magnification and inverse
 * downsample, plus its resolution when the layer has none of its own. populateLayers walks layers
 * 0 to getLayerCount(0)-1 of image 0, resolves each at z-level 0 through resolveLayer, and adds a
 * PhysicalLayerImpl built from these values. The levels start as {0} and grow through addLevel.
 */
package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.PhysicalImageImpl;
import viewer.display.PhysicalLayerImpl;

import com.quatetix.mscope.common.media.ImageSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Helper base class for images whose layers have different dimensions and resolutions.
 */

public abstract class AbstractLayeredImage extends AbstractVirtualImage {

    // Ordered set of levels, shared by all images:
    private SortedSet<Integer> levels = new TreeSet<Integer>(Arrays.asList(new Integer[]{0}));

    protected double getDownsampleFactor(FullVirtualImage layer) {
        try {
            double scale1 = getWidth() / (double)layer.getWidth();
            double scale2 = getHeight() / (double)layer.getHeight();
            // Take the average of width and height scale, rounded to a power of two:
            double scale = (scale1 + scale2) / 2;
            // Example: a 4000x3000 image with a 1300x750 layer gives scales 3.08 and 4, average
            // 3.54, log2 of 1.82, which rounds to 2, so the factor is 4. A layer of the full size
            // gives 1.
            return Math.pow(2.0, Math.round(Math.log(scale) / Math.log(2.0)));
        } catch (Exception e) {
            // Any failure is wrapped unchecked, so the derived getters below need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** The layer's resolution in microns per pixel: its own, or else the image's times the downsample factor. */
    protected double getLayerResolution(FullVirtualImage layer) {
        // A layer resolution of exactly 0 counts as unset. For example, an image at 0.25 with
        // factor 4 gives 1.0.
        return layer.getResolution() != 0 ? layer.getResolution() : getResolution()
            * getDownsampleFactor(layer);
    }

    protected double getLayerMagnification(FullVirtualImage layer) {
        // For example, a bottom magnification of 20 with factor 4 gives 5.
        return getBottomMagnification() / getDownsampleFactor(layer);
    }

    protected double getInverseDownsample(FullVirtualImage layer) {
        // Factor 4 gives 0.25.
        return 1 / getDownsampleFactor(layer);
    }

    protected SortedSet<Integer> getLevels(int imageIndex) {
        // Returns a read-only view of the one set, whatever imageIndex is. Later addLevel calls
        // show through the view.
        return Collections.unmodifiableSortedSet(levels);
    }

    protected void addLevel(int image, int level) {
        // The level goes into the single set that every image index reads.
        levels.add(level);
    }

    protected PhysicalLayerImpl getLayer(int image, int layer) {
        // Always uses z-level 0.
        return createLayer(image, layer, 0);
    }

    protected PhysicalLayerImpl createLayer(int imageIndex, int layerIndex, int zLevelIndex) {
        try {
            FullVirtualImage layer = resolveLayer(LevelIndex.of(imageIndex, layerIndex, zLevelIndex));
            // A null from resolveLayer becomes an error that names the image and layer indexes.
            if (layer == null)
                throw new RuntimeException("No such layer: image " + imageIndex + ", layer " + layerIndex);

            PhysicalLayerImpl result = new PhysicalLayerImpl(
                new ImageSize(layer.getWidth(), layer.getHeight()),
                new ImageSize(layer.getTileColumns(), layer.getTileRows()),
                getLayerMagnification(layer),
                getInverseDownsample(layer),
                getLayerResolution(layer),
                getLevels(imageIndex),
                isLayerEnabled(imageIndex,layerIndex));

            // The scaled size is the layer's getScaleX and getScaleY, truncated to int.
            result.setScaledSize(new ImageSize((int)layer.getScaleX(), (int)layer.getScaleY()));

            return result;
        } catch (Exception e) {
            // Any failure, including LevelIndexException from resolveLayer, reaches the caller as
            // a RuntimeException.
            throw new RuntimeException(e);
        }
    }
    protected boolean isLayerEnabled(int imageIndex, int layerIndex) {
		// Every layer is enabled unless a subclass overrides this.
		return true;
	}

	@Override protected void populateLayers(PhysicalImageImpl layerCollection) {
        try {
            int imageIndex = 0;
            // Only image 0 is populated, and getLayerCount(0) is re-read on each iteration.
            for (int i = 0; i < getLayerCount(imageIndex); i++) {
                layerCollection.addLayer( getLayer(imageIndex,i) );
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
