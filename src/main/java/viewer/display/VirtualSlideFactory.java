/*
 * Builds virtual images from slide descriptions, as well as small images from a bare size and
 * rescaled copies of an existing viewport. Each build uses its own factory, chooses a single-image
 * or multi-image assembly, and then adds scaled-up steps until the minimum magnification or pixel
 * count is met. Steps created through getOrCreateMagnification are cached per factory and reused
 * when a requested scale matches one already made. Z levels are reused when they equal ones the
 * image already has, so layers land on shared steps and z levels.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.SlideUtils;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlideMode;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class VirtualSlideFactory {
    /**
     * Class initialization builds a 100 by 100 image, and DEFAULT_LEVEL below reads it, so this
     * field must stay declared first.
     */
    public static final SlideLevel DEFAULT_IMAGE = createFromSize(new ImageSize(100, 100));
    public static final SlideViewport DEFAULT_LEVEL = ((SlideZoomLevel) DEFAULT_IMAGE.getLastLevel()).toViewport();

    /**
     * Wraps an existing viewport's tiles in a new layer at the viewport's scale times the factor;
     * for example, a viewport at 0.5 rescaled by 2 gives a layer at 1.0. Its step also holds the
     * levels that SlideLevelUtils.levelNearest picks from the source image at that scale, rounding
     * up and then down. The step and the layer take the source's lookup and z level but are never
     * added to the image, so navigation still answers from the original image's sets. The casts
     * below throw ClassCastException if the source's level or resolution lacks those types.
     */
    public static SlideViewport rescale(double scale, SlideViewport trueLevel) {
        ZoomLevel dimensionsSource = trueLevel.getZoom();
        double newPixelSize = trueLevel.getScale() * scale;
        MutableMagnification mutable = new ResizedSegment(scale, dimensionsSource, trueLevel.getSize(),
                SlideLevelUtils.levelNearest(newPixelSize, SlideUtils.RoundingMode.ROUND_UPWARDS_TOWARDS_TOP, trueLevel.getLevel()),
                SlideLevelUtils.levelNearest(newPixelSize, SlideUtils.RoundingMode.ROUND_DOWNWARDS_TOWARDS_BOTTOM, trueLevel.getLevel()));
        mutable.setListener((ImageEvents.MagnificationLookup) trueLevel.getLevel());
        VirtualLayerImpl image = new VirtualLayerImpl(trueLevel.getScale() * scale);
        image.onZLevel((ZLevelView) trueLevel.getResolution());
        image.onLevel(mutable);
        image.setLookup((LevelLookup) trueLevel.getLevel());
        for (PhysicalImage3 source : trueLevel.getImages())
            image.addCallback(new VirtualSegmentImpl(source.getTile()));
        return image;
    }

    public static ExtendedSlideLevel createEmpty() {
        return createFromSize(new ImageSize());
    }

    public static SlideViewport createLevel(ImageSize size) {
        return ((SlideZoomLevel) createFromSize(size).getLastLevel()).toViewport();
    }

    public static ExtendedSlideLevel createFromSize(ImageSize size) {
        return new SlideImage(size);
    }

    /**
     * Uses default bounds and a zero pixel count and magnification, so ensureMinMagnification adds
     * no steps for a non-negative pixel size.
     */
    public static ExtendedSlideLevel create(SlideInfo tile) {
        return create(tile, Bounds.DEFAULT, 0, 0);
    }

    public static ExtendedSlideLevel create(SlideInfo tile, Bounds limit) {
        return create(tile, limit, 0, 0);
    }

    /**
     * Each call uses a new factory, so levelCache never carries over from one image to another.
     */
    public static ExtendedSlideLevel create(SlideInfo slide, Bounds bounds, long minimumPixelCount, double minMagnification) {
        return new VirtualSlideFactory(slide, bounds, minimumPixelCount, minMagnification).build();
    }

    private final SlideInfo slide;
    private final Bounds bounds;
    private final long minPixelCount;
    private final double minMagnification;

    private VirtualSlideFactory(SlideInfo slide, Bounds bounds, long minPixelCount, double minMagnification) {
        this.slide = slide;
        this.bounds = Bounds.EMPTY.equals(bounds) ? Bounds.DEFAULT : bounds; // callers pass EMPTY for no clipping
        this.minPixelCount = minPixelCount;
        this.minMagnification = minMagnification;
    }

    private ExtendedSlideLevel build() {
        MutableVirtualImage image;
        // The single-image path is taken only for exactly one image with default bounds and a mode
        // that does not demand the multi-image build. Everything else, clipped bounds included,
        // goes through buildMulti.
        if (this.slide.getImageCount() == 1 && this.bounds.isDefault() && !PhysicalSlideMode.requiresMultiImageBuild(this.slide))
            image = buildSingle(this.slide);
        else
            image = buildMulti(this.slide, this.bounds);
        // Runs after assembly because it scales the image's first step and that step's viewports.
        ensureMinMagnification(image);
        return image;
    }

    private MutableVirtualImage buildSingle(SlideInfo slide) {
        if (slide.getImageCount() != 1)
            throw new IllegalArgumentException("This algorithm can only create virtual images for singe-image slides");

        // Every layer of the one image becomes its own ScaledSegment step on z level 0, fed by a
        // single segment over that layer. These steps bypass levelCache, so later
        // getOrCreateMagnification calls cannot match them.
        MutableVirtualImage image = new VirtualImage(slide);
        for (ImageInfo collection : slide.getImages())
            for (PhysicalSlide imageFile : collection.getLayers()) {
                ScaledSegment magnification =
                        new ScaledSegment(imageFile.getScale(), imageFile.getMagnification(), imageFile.getMicronsPerPixel(), imageFile.getLayerSize());
                image.addMagnification(magnification);
                // Resolved for each layer, but after the first pass it finds the same z level 0
                // again.
                Resolution resolution = getOrCreateZLevel(0, image);
                ImageLevelBuilder source = new VirtualLayerImpl(imageFile.getScale());
                VirtualSegmentImpl imageSource = new VirtualSegmentImpl(imageFile);
                image.addLevel(source, magnification, resolution);
                source.addCallback(imageSource);
            }

        return image;
    }

    private MutableVirtualImage buildMulti(SlideInfo slide, Bounds bounds) {
        VirtualImage image = new VirtualImage(slide, bounds);
        List<ImageLevelBuilder> builders = new LinkedList<ImageLevelBuilder>();

        // The largest overview scale seen so far. High-resolution layers at or below it are
        // skipped later, which leaves those scales to the overview layers, since those layers
        // already draw on the closest high-resolution tiles.
        double largestOverviewPSize = 0;
        {
            // Overview levels, each also fed by the closest high-resolution level
            ImageInfo overview = findOverview(slide);
            Resolution rLevel = getOrCreateZLevel(0, image);
            if (overview != null)
                for (PhysicalSlide tile : overview.getLayers()) {
                    MutableMagnification magnification = getOrCreateMagnification(tile.getScale(), tile.getMagnification(), tile.getMicronsPerPixel(), image);
                    ImageLevelBuilder source = new VirtualLayerImpl(tile.getScale());
                    image.addLevel(source, magnification, rLevel);
                    source.addCallback(new VirtualSegmentImpl(tile));
                    largestOverviewPSize = Math.max(tile.getScale(), largestOverviewPSize);

                    // Adds, from each high-resolution image, the layer that findClosestTile picks
                    // for this overview's scale; findHighResTiles is recomputed for every overview
                    // layer.
                    for (ImageInfo tiled : findHighResTiles(slide))
                        source.addCallback(new VirtualSegmentImpl(findClosestTile(source.getScale(), tiled)));

                    // Kept so that a later high-resolution layer on the same step and z index
                    // joins this layer instead of creating a new one.
                    builders.add(source);
                }
        }

        for (ImageInfo collection : findHighResTiles(slide))
            for (PhysicalSlide tile : collection.getLayers()) {
                // With an overview whose largest layer has scale 0.1, a high-resolution layer at
                // 0.1 or 0.05 is skipped and one at 0.2 is kept.
                if (tile.getScale() <= largestOverviewPSize)
                    continue;

                // Layers from different images at a scale already cached share one step.
                MutableMagnification magnification = getOrCreateMagnification(tile.getScale(), tile.getMagnification(), tile.getMicronsPerPixel(), image);

                // Builds one layer per z index the tile reports. An existing builder is reused
                // only if it equals the step's default viewport and sits on the same z index, so
                // other z indices get new builders.
                for (Integer z : tile.getZLevels()) {
                    ImageLevelBuilder top = null;
                    {
                        SlideViewport visible = magnification.toViewport();
                        if (visible != null)
                            for (ImageLevelBuilder level : builders)
                                if (level.equals(visible) && level.getResolution().getIndex() == z) {
                                    top = level;
                                    break;
                                }
                    }

                    // Creates a new layer on a z level made on demand, and remembers it for later
                    // tiles.
                    if (top == null) {
                        ImageLevelBuilder builder = new VirtualLayerImpl(tile.getScale());
                        image.addLevel(builder, magnification, getOrCreateZLevel(z, image));
                        builders.add(builder);
                        builder.addCallback(new VirtualSegmentImpl(tile));
                    } else
                        top.addCallback(new VirtualSegmentImpl(tile));
                }
            }

        return image;
    }

    /**
     * The first OVERVIEW image in slide order, or null if there is none.
     */
    private static ImageInfo findOverview(SlideInfo slide) {
        for (ImageInfo collection : slide.getImages())
            if (collection.getImageType() == ImageType.OVERVIEW)
                return collection;
        return null;
    }

    /**
     * Collects the three high-resolution types in slide order; other image types are left out.
     */
    private static Iterable<ImageInfo> findHighResTiles(SlideInfo slide) {
        List<ImageInfo> images = new LinkedList<ImageInfo>();
        for (ImageInfo collection : slide.getImages())
            switch (collection.getImageType()) {
                case HR_BRIGHT_FIELD:
                case HR_UNKNOWN:
                case HR_FLUORESCENCE:
                    images.add(collection);
                    break;
            }
        return images;
    }

    private void ensureMinMagnification(MutableVirtualImage image) {
        if (image.getMagnificationType() == MagnificationType.OPTICAL) {
            SlideZoomLevel l0 = (SlideZoomLevel) image.getFirstLevel();
            // Optical slides gain steps at 2, 4, 8 and so on times the original first step. The
            // loop re-reads the image's first step each time and stops only once that step meets
            // minMagnification.
            if (l0.getPixelSize() < this.minMagnification) {
                double scale = 1.0D;
                while (((SlideZoomLevel) image.getFirstLevel()).getPixelSize() < this.minMagnification) {
                    scale *= 2;
                    addScaledLevels(image, l0, scale);
                }
            }
        } else {
            ImageSize size = image.getSlide().getSlideSize();
            // Multiplied as long so that large sizes do not overflow int.
            long pixelCount = (long) size.getWidth() * size.getHeight();
            if (pixelCount < this.minPixelCount) {
                SlideZoomLevel l0 = (SlideZoomLevel) image.getFirstLevel();
                // The square root of the pixel ratio gives a linear factor. For a 1000 by 1000
                // slide, 9,000,000 gives 3 and adds steps at 2 and 3, while 16,000,000 gives 4 and
                // adds steps at 2 and 4.
                double scale = Math.sqrt((double) this.minPixelCount / pixelCount);
                if (scale > 1) {
                    for (double m = 2; m < scale; m *= 2)
                        addScaledLevels(image, l0, m);
                    addScaledLevels(image, l0, scale);
                }
            }
        }
    }

    private void addScaledLevels(MutableVirtualImage image, SlideZoomLevel level, double scale) {
        // When the step isDefault, its getMagnification value is divided by the factor, so 0.5 at
        // factor 2 gives 0.25; otherwise -1 is passed as that argument.
        double defaultScale = level.isDefault() ? level.getMagnification() / scale : -1;
        // Scale and pixel size both grow by the factor, and a cached step at that scale is reused
        // instead of a new one.
        MutableMagnification lowest = getOrCreateMagnification(
                level.getScale() * scale, level.getPixelSize() * scale, defaultScale, image
        );
        // Each child viewport of the source step gets a copy on the same z index, fed by segments
        // over the same tiles, so every z level is covered at the new scale.
        for (SlideViewport z : (Iterable<SlideViewport>) level.getChildren()) {
            Resolution rLevel = getOrCreateZLevel(z.getResolution().getIndex(), image);
            VirtualLayerImpl lowMag = new VirtualLayerImpl(z.getScale() * scale);
            image.addLevel(lowMag, lowest, rLevel);
            for (PhysicalImage3 source : z.getImages())
                lowMag.addCallback(new VirtualSegmentImpl(source.getTile()));
        }
    }

    private MutableZLevel zLevel = null;

    /**
     * A new candidate is built each time. Only when CollectionUtils.findEqual hands back the
     * candidate itself is it registered; otherwise the existing equal z level is returned and the
     * candidate is dropped.
     */
    private Resolution getOrCreateZLevel(int i, MutableVirtualImage image) {
        VirtualZLevelImpl newZ = new VirtualZLevelImpl(i, image.getZLevelType());
        Resolution result = CollectionUtils.findEqual(image.getBlocks(), newZ);
        if (result == newZ)
            image.addZLevel(newZ);
        return result;
    }

    /**
     * Holds the steps made by this factory, searched by scale before a new one is made;
     * ScaledSegment steps from buildSingle and ResizedSegment from rescale are not in it.
     */
    private final SortedSet<MutableMagnification> levelCache = new TreeSet<MutableMagnification>();

    private MutableMagnification getOrCreateMagnification(double scale, double pixelSize, double magnification, MutableVirtualImage image) {
        // A null result from SlideUtils.selectNearest means no cached step fits, so a new
        // ImageSegment is created, registered with the image and cached.
        MutableMagnification result = SlideUtils.selectNearest(scale, SlideUtils.RoundingMode.ROUND_NOTHING, this.levelCache);
        if (result == null) {
            result = new ImageSegment(scale, pixelSize, magnification);
            image.addMagnification(result);
            this.levelCache.add(result);
        }
        return result;
    }

    /**
     * Scans the layers in listed order, and a layer with an approximately equal scale wins at
     * once. Otherwise, at the first layer below the target, it returns the layer before it, or
     * that layer if it comes first. With layers at 1.0, 0.5 and 0.25, a target of 0.3 gives 0.5
     * and a target of 2.0 gives 1.0. A target of 0.1 has no layer below it, so the last layer,
     * 0.25, is returned. An empty collection gives null.
     */
    private static PhysicalSlide findClosestTile(double scale, ImageInfo collection) {
        PhysicalSlide lowestTile = null;
        for (PhysicalSlide tile : collection.getLayers()) {
            double tileScale = tile.getScale();
            if (SlideUtils.approxEqual(tileScale, scale))
                return tile;
            if (tileScale < scale)
                return lowestTile != null ? lowestTile : tile;
            lowestTile = tile;
        }
        return lowestTile;
    }
}
