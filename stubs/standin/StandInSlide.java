/*
 * Part of the stand-in for the mScope media server (see MediaServerStandIn), not the real server: one slide file of
 * the stand-in's folder as the image API serves it. The slide is read through the project's own slide readers
 * (VirtualImageUtils).
 */
package standin;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalImageDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

abstract class StandInSlide implements Closeable {

    /** An encoded tile: its bytes, their image type and the tile's pixel position in its layer. */
    static final class TileData {
        final byte[] data;
        final String contentType;
        final int absX;
        final int absY;

        TileData(byte[] data, String contentType, int absX, int absY) {
            this.data = data;
            this.contentType = contentType;
            this.absX = absX;
            this.absY = absY;
        }
    }

    /** Opens a slide file with the project's readers. */
    static StandInSlide open(File file) throws IOException {
        try {
            VirtualImage image = VirtualImageUtils.open(file, true);
            if (!image.isOpen()) {
                image.open();
            }
            return new VirtualImageSlide(file, image);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read " + file.getName() + ": " + e, e);
        }
    }

    private final File file;
    private PhysicalSlideDto physicalSlide;

    StandInSlide(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    /** @return the physical slide of the metadata, computed once */
    synchronized PhysicalSlideDto getPhysicalSlide() throws IOException {
        if (physicalSlide == null) {
            physicalSlide = describe();
        }
        return physicalSlide;
    }

    protected abstract PhysicalSlideDto describe() throws IOException;

    /** @return the tile, or null when the slide has none at that index */
    abstract TileData tile(int image, int layer, int zLevel, int x, int y) throws IOException;

    /** @return the label or macro image, null when the slide has none */
    abstract BufferedImage subImage(SubImageType type) throws IOException;

    /** @return the static attributes of the media, "mScope Filename" first */
    Map<String, String> getAttributes() throws IOException {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("mScope Filename", file.getName());
        return attributes;
    }

    abstract String getFormat() throws IOException;

    abstract String getManufacturer() throws IOException;

    abstract String getDescription() throws IOException;

    PhysicalLayerDto layer(int image, int layer) throws IOException {
        PhysicalImageDto found = image(image);
        if (found == null || layer < 0 || layer >= found.getLayers().size()) {
            throw new IllegalArgumentException("no layer " + layer + " in image " + image + " of " + file.getName());
        }
        return found.getLayers().get(layer);
    }

    /** @return the image of the given index (the readers' numbering, which tiles take), null if none */
    private PhysicalImageDto image(int index) throws IOException {
        for (PhysicalImageDto image : getPhysicalSlide().getImages()) {
            if (image.getIndex() == index) {
                return image;
            }
        }
        return null;
    }

    /** @return the smallest layer of the image that is at least the given size in one direction, else the largest */
    int layerFor(int image, int size) throws IOException {
        int best = -1, bestExtent = Integer.MAX_VALUE, largest = 0, largestExtent = -1;
        for (PhysicalLayerDto layer : image(image).getLayers()) {
            int extent = Math.max(layer.getLayerWidth(), layer.getLayerHeight());
            if (extent > largestExtent) {
                largest = layer.getIndex();
                largestExtent = extent;
            }
            if (extent >= size && extent < bestExtent) {
                best = layer.getIndex();
                bestExtent = extent;
            }
        }
        return best >= 0 ? best : largest;
    }

    /** Draws the tiles of a layer that cover the given pixel area of the layer. */
    BufferedImage region(int image, int layerIndex, int zLevel, Rectangle area) throws IOException {
        PhysicalLayerDto layer = layer(image, layerIndex);
        Rectangle bounds = area.intersection(new Rectangle(layer.getLayerWidth(), layer.getLayerHeight()));
        if (bounds.isEmpty()) {
            throw new IllegalArgumentException("empty region " + area + " of layer " + layerIndex);
        }
        int stepX = layer.getTileWidth() - layer.getTileOverlapX();
        int stepY = layer.getTileHeight() - layer.getTileOverlapY();
        BufferedImage result = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        try {
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, bounds.width, bounds.height);
            for (int y = bounds.y / stepY; y < layer.getTileCountY() && y * stepY < bounds.y + bounds.height; y++) {
                for (int x = bounds.x / stepX; x < layer.getTileCountX() && x * stepX < bounds.x + bounds.width; x++) {
                    TileData tile = tile(image, layerIndex, zLevel, x, y);
                    if (tile != null) {
                        BufferedImage pixels = ImageIO.read(new ByteArrayInputStream(tile.data));
                        if (pixels == null) {
                            throw new IOException("tile " + x + "," + y + " of " + file.getName() + " is no image");
                        }
                        g.drawImage(pixels, tile.absX - bounds.x, tile.absY - bounds.y, null);
                    }
                }
            }
        } finally {
            g.dispose();
        }
        return result;
    }

    /** @return the whole first image scaled to the given size */
    BufferedImage thumbnail(ImageSize size) throws IOException {
        int layerIndex = layerFor(0, Math.max(size.getWidth(), size.getHeight()));
        PhysicalLayerDto layer = layer(0, layerIndex);
        BufferedImage whole = region(0, layerIndex, 0, new Rectangle(layer.getLayerWidth(), layer.getLayerHeight()));
        return scaleTo(whole, size.getWidth(), size.getHeight());
    }

    static BufferedImage scaleTo(BufferedImage image, int width, int height) {
        if (image.getWidth() == width && image.getHeight() == height) {
            return image;
        }
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        try {
            g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                    java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
        } finally {
            g.dispose();
        }
        return scaled;
    }
}
