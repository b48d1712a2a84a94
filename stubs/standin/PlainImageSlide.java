/*
 * Part of the stand-in for the mScope media server (see MediaServerStandIn), not the real server: a plain image file
 * (JPEG, PNG, GIF, BMP, TIFF) read with the JDK's ImageIO, served as a slide of one image whose layers halve the
 * full image down to a single tile, like the project's flat images (digital magnification, the full layer native).
 * The label and macro images are files beside it: <name>.label.<ext> and <name>.macro.<ext>.
 */
package standin;

import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.ImageType;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalImageDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class PlainImageSlide extends StandInSlide {

    static final int TILE_SIZE = 256;

    private final List<BufferedImage> levels = new ArrayList<BufferedImage>();
    private final String format;

    PlainImageSlide(File file) throws IOException {
        super(file);
        ImageInputStream input = ImageIO.createImageInputStream(file);
        if (input == null) {
            throw new IOException("Cannot read " + file.getName());
        }
        try {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                throw new IOException("Not an image: " + file.getName());
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(input);
                format = reader.getFormatName().toUpperCase(Locale.ROOT);
                levels.add(toRgb(reader.read(0)));
            } finally {
                reader.dispose();
            }
        } finally {
            input.close();
        }
        BufferedImage level = levels.get(0);
        while (level.getWidth() > TILE_SIZE || level.getHeight() > TILE_SIZE) {
            level = halve(level);
            levels.add(level);
        }
    }

    private static BufferedImage toRgb(BufferedImage image) {
        if (image.getType() == BufferedImage.TYPE_INT_RGB) {
            return image;
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        try {
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
            g.drawImage(image, 0, 0, null);
        } finally {
            g.dispose();
        }
        return rgb;
    }

    private static BufferedImage halve(BufferedImage image) {
        int w = Math.max(1, (image.getWidth() + 1) / 2);
        int h = Math.max(1, (image.getHeight() + 1) / 2);
        BufferedImage half = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = half.createGraphics();
        try {
            g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
                    java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
        } finally {
            g.dispose();
        }
        return half;
    }

    @Override
    protected PhysicalSlideDto describe() {
        BufferedImage full = levels.get(0);
        PhysicalSlideDto slide = new PhysicalSlideDto();
        slide.setMagnificationType(MagnificationType.DIGITAL.ordinal());
        slide.setZLevelType(ZLevelType.DEFAULT.ordinal());
        slide.setBottomMagnification(1.0);
        slide.setBottomMicronsPerPixel(1.0);
        slide.setSlideWidth(full.getWidth());
        slide.setSlideHeight(full.getHeight());
        PhysicalImageDto image = new PhysicalImageDto();
        image.setIndex(0);
        image.setDescription(getFile().getName());
        image.setImageType(ImageType.HR_BRIGHT_FIELD.ordinal());
        image.setBottomMagnification(1.0);
        image.setBottomMicronsPerPixel(1.0);
        image.setBottomRelativeMagnificationIndex(1.0);
        image.setReferenceGridImageWidth(full.getWidth());
        image.setReferenceGridImageHeight(full.getHeight());
        for (int i = 0; i < levels.size(); i++) {
            BufferedImage level = levels.get(i);
            double scale = level.getWidth() / (double) full.getWidth();
            PhysicalLayerDto layer = new PhysicalLayerDto();
            layer.setIndex(i);
            layer.setLayerWidth(level.getWidth());
            layer.setLayerHeight(level.getHeight());
            layer.setTileWidth(Math.min(TILE_SIZE, level.getWidth()));
            layer.setTileHeight(Math.min(TILE_SIZE, level.getHeight()));
            layer.setTileCountX((level.getWidth() + TILE_SIZE - 1) / TILE_SIZE);
            layer.setTileCountY((level.getHeight() + TILE_SIZE - 1) / TILE_SIZE);
            layer.setMagnification(scale);
            layer.setMicronsPerPixel(1.0 / scale);
            layer.setRelativeMagnificationIndex(scale);
            layer.setZLevels(new ArrayList<Integer>(Collections.singletonList(0)));
            layer.setNativeLayer(i == 0);
            image.getLayers().add(layer);
        }
        slide.getImages().add(image);
        return slide;
    }

    @Override
    TileData tile(int image, int layer, int zLevel, int x, int y) throws IOException {
        if (image != 0 || zLevel != 0 || layer < 0 || layer >= levels.size()) {
            return null;
        }
        BufferedImage level = levels.get(layer);
        int absX = x * TILE_SIZE;
        int absY = y * TILE_SIZE;
        if (x < 0 || y < 0 || absX >= level.getWidth() || absY >= level.getHeight()) {
            return null;
        }
        BufferedImage tile = level.getSubimage(absX, absY, Math.min(TILE_SIZE, level.getWidth() - absX),
                Math.min(TILE_SIZE, level.getHeight() - absY));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(tile, "jpeg", out);
        return new TileData(out.toByteArray(), "image/jpeg", absX, absY);
    }

    @Override
    BufferedImage subImage(SubImageType type) throws IOException {
        String name = getFile().getName();
        int dot = name.lastIndexOf('.');
        String prefix = (dot > 0 ? name.substring(0, dot) : name) + "." + type.name().toLowerCase(Locale.ROOT) + ".";
        File[] files = getFile().getAbsoluteFile().getParentFile().listFiles();
        if (files != null) {
            for (File candidate : files) {
                if (candidate.getName().startsWith(prefix)) {
                    BufferedImage image = ImageIO.read(candidate);
                    if (image != null) {
                        return image;
                    }
                }
            }
        }
        return null;
    }

    @Override
    String getFormat() {
        return format;
    }

    @Override
    String getManufacturer() {
        return null;
    }

    @Override
    String getDescription() {
        return null;
    }

    @Override
    public void close() {
        levels.clear();
    }
}
