/*
 * Builds everything a VSI image needs from one file. The directories and tagged index are read
 * through a stream that is closed before VsiReader builds the image reader from the file and the
 * index. Each stack becomes one physical image: the main stack, plus the first child of each
 * detail layer. Each image's layers map back to the stack's layer images. The slide view, the
 * reader and that map are returned together in a LoadResult.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.vsi;

import viewer.display.FrameGeometry;
import viewer.display.MutablePhysicalSlide;
import viewer.display.MutablePhysicalSlideImpl;
import viewer.display.PhysicalImageImpl;
import viewer.display.PhysicalLayerImpl;
import viewer.display.PhysicalSlideView;
import viewer.display.TiffUtils;
import viewer.display.TaggedVolumeIndex;
import viewer.display.VsiParser;
import viewer.display.VsiReader;

import com.quatetix.mscope.common.media.PhysicalPoint;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.PhysicalSize;
import com.quatetix.mscope.ems.imaging.virtual.FullVirtualImage;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.LayerInfo;
import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VsiLoader {

    public static class LoadResult {
        private VsiImageReader vsiFile;
        private PhysicalSlideView slide;
        private Map<LayerInfo, FullVirtualImage> layers;

        public LoadResult(VsiImageReader vsiFile, PhysicalSlideView slide, Map<LayerInfo, FullVirtualImage> layers) {
            this.vsiFile = vsiFile;
            this.slide = slide;
            this.layers = layers;
        }

        public VsiImageReader getVsiFile() {
            return vsiFile;
        }

        public PhysicalSlideView getSlide() {
            return slide;
        }

        public Map<LayerInfo, FullVirtualImage> getLayers() {
            // Returns a read-only view, so callers cannot change which image a layer maps to.
            return Collections.unmodifiableMap(layers);
        }

        @Override
        public String toString() {
            return "Output {" +
                    "vsiImageSet: " + vsiFile +
                    ", physicalSlide: " + slide +
                    ", layers: " + layers +
                    '}';
        }
    }

    public static LoadResult load(File file) throws MScopeException, IOException {
        Map<LayerInfo, FullVirtualImage> layers = new HashMap<>();
        FileSeekableStream stream = new FileSeekableStream(file);
        TaggedVolumeIndex index;
        try {
            VsiSource[] sources = TiffUtils.readDirectories(stream);
            index = new VsiParser(stream, sources).parse();
        } finally {
            // Closed in finally, so a parse failure does not leave the file open.
            stream.close();
        }
        VsiImageReader imageReader = new VsiReader(file, index).read();

        List<VsiStack> stacks = new LinkedList<>();
        if (imageReader.getMainStack() != null)
            stacks.add(imageReader.getMainStack());
        // Smallest resolution over all stacks, used to scale every layer
        double minResolution = imageReader.getMainStack() != null ? imageReader.getMainStack().getResolution() : Double.MAX_VALUE;
        for (VsiDetailLayer stack : imageReader.getStacks()) {
            stacks.add(stack.getFirstChild());
            minResolution = Math.min(stack.getFirstChild().getResolution(), minResolution);
        }
        FrameGeometry geometry = imageReader.getMetadata();
        MutablePhysicalSlide slide = new MutablePhysicalSlideImpl(MagnificationType.OPTICAL, ZLevelType.DEFAULT,
                new ImageSize(geometry.getWidth(), geometry.getHeight()),
                new PhysicalPoint(geometry.getOriginX(), geometry.getOriginY()),
                new PhysicalSize(geometry.getScaledWidth(), geometry.getScaledHeight()));
        for (VsiStack stack : stacks) {
            // The stack is enabled before its metadata and layers are read.
            stack.enable();
            FrameGeometry stackGeometry = stack.getMetadata();
            // A single-level stack becomes an overview image and any other a high-resolution
            // bright-field image; the image is named after the level count.
            ImageType type = stack.getLevelCount() == 1 ? ImageType.OVERVIEW : ImageType.HR_BRIGHT_FIELD;
            PhysicalImageImpl image = new PhysicalImageImpl(type, "Stack " + stack.getLevelCount(), new PhysicalSize(stackGeometry.getScaledWidth(), stackGeometry.getScaledHeight()), new PhysicalPoint(stackGeometry.getOriginX(), stackGeometry.getOriginY()));
            for (int i = 0; i < stack.getLayerCount(); i++) {
                FullVirtualImage layer = stack.getLayerAt(i);
                // Each layer halves the magnification, so a stack at 40 gives 40, 20 and 10 for
                // layers 0 to 2. A layer without a positive resolution instead gets the stack
                // magnification times 2 to the power i, which is 160 for layer 2.
                double magnification = stack.getMagnification() / (1 << i);
                double resolution = layer.getResolution() > 0 ? layer.getResolution() : stack.getMagnification() * (1 << i);
                // The fourth argument is the layer's scale against the finest resolution: with a
                // minimum of 0.25 and a resolution of 1.0, it is 0.25.
                PhysicalLayerImpl physicalLayerImpl = new PhysicalLayerImpl(new ImageSize(layer.getWidth(), layer.getHeight()), new ImageSize(layer.getTileColumns(), layer.getTileRows()), magnification, minResolution / resolution, resolution);
                // High-resolution layers are coloured white only when the slide has more than one
                // stack.
                if (type == ImageType.HR_BRIGHT_FIELD && stacks.size() > 1) {
                    physicalLayerImpl.setColour(Color.WHITE);
                }
                image.addLayer(physicalLayerImpl);
                // This physical layer object is the key that resolveLayer later looks up.
                layers.put(physicalLayerImpl, layer);
            }
            slide.addImage(image);
        }
        return new LoadResult(imageReader, slide, layers);
    }
}
