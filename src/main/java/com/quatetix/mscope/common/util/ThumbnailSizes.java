package com.quatetix.mscope.common.util;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.media.ThumbnailSpec;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sizes and names of the thumbnails that the ingester makes for each image: the named formats, the square
 * sizes that the viewer asks for ({@code size=128}, {@code size=256}), and those of the label and macro images.
 */
public final class ThumbnailSizes {

    private static final ImageSize DEFAULT_SIZE = new ImageSize(1024, 1024);
    private static final ImageSize SUB_IMAGE_SIZE = new ImageSize(512, 512);
    private static final List<ImageSize> ADDITIONAL_SIZES = Collections.unmodifiableList(Arrays.asList(
            new ImageSize(128, 128), new ImageSize(256, 256)));
    /** The box of each named format. */
    private static final Map<String, ImageSize> FORMAT_SIZES = new HashMap<String, ImageSize>();

    static {
        FORMAT_SIZES.put("applet", new ImageSize(256, 256));
        FORMAT_SIZES.put("applet128", new ImageSize(128, 128));
        FORMAT_SIZES.put("subimage", new ImageSize(256, 256));
    }

    private ThumbnailSizes() {
    }

    /**
     * @return the box that an image is rendered into before its thumbnails are scaled from it
     */
    public static ImageSize getDefaultSize() {
        return DEFAULT_SIZE;
    }

    /**
     * @return the box that a label or macro image is rendered into before its thumbnails are scaled from it
     */
    public static ImageSize getSubImageSize() {
        return SUB_IMAGE_SIZE;
    }

    /**
     * @return the square sizes made besides the named formats
     */
    public static Iterable<ImageSize> getAdditionalSizes() {
        return ADDITIONAL_SIZES;
    }

    /**
     * The size of an image of the given size scaled down, keeping its aspect ratio, to fit the box of the
     * format; a smaller image keeps its size.
     *
     * @throws IllegalArgumentException when the format is not known or a side is not positive
     */
    public static ImageSize fitSize(ThumbnailSpec spec, int width, int height) {
        ImageSize box = FORMAT_SIZES.get(spec.getName());
        if (box == null) {
            throw new IllegalArgumentException("Unknown thumbnail format: " + spec.getName());
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid image size: " + width + "x" + height);
        }
        double scale = Math.min(1.0, Math.min((double) box.getWidth() / width, (double) box.getHeight() / height));
        return new ImageSize(Math.max(1, (int) Math.round(width * scale)),
                Math.max(1, (int) Math.round(height * scale)));
    }

    /**
     * @return the name of the thumbnail of a named format
     */
    public static String nameFor(String format) {
        return format;
    }

    /**
     * @return the name of the thumbnail of a size: the side of a square ("128"), else "WxH"
     */
    public static String nameFor(ImageSize size) {
        if (size.getWidth() == size.getHeight()) {
            return String.valueOf(size.getWidth());
        }
        return size.getWidth() + "x" + size.getHeight();
    }

    /**
     * @return the name of the thumbnail of a label or macro image, as the viewer asks for it ("subimage-LABEL")
     */
    public static String nameFor(SubImageType type) {
        return "subimage-" + type;
    }

    /**
     * @return the name of the thumbnail of a label or macro image in a size ("subimage-LABEL-128")
     */
    public static String nameFor(SubImageType type, ImageSize size) {
        return nameFor(type) + "-" + nameFor(size);
    }
}
