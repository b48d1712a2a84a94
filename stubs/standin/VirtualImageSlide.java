/*
 * Part of the stand-in for the mScope media server (see MediaServerStandIn), not the real server: a slide read by the
 * project's own readers (a VirtualImage), its physical slide turned into the metadata's descriptor and its tiles
 * served as the readers give them.
 */
package standin;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.imaging.decoding.DecoderChain;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.MaximumTileDisplacement;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.SlideImage;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalImageDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalLayerDto;
import com.quatetix.mscope.imaging.slides.physical.dto.PhysicalSlideDto;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

class VirtualImageSlide extends StandInSlide {

    private final VirtualImage image;

    VirtualImageSlide(File file, VirtualImage image) {
        super(file);
        this.image = image;
    }

    @Override
    protected PhysicalSlideDto describe() {
        SlideInfo slide = image.getPhysicalSlide();
        PhysicalSlideDto dto = new PhysicalSlideDto();
        dto.setMagnificationType(slide.getMagnificationType().ordinal());
        dto.setZLevelType(slide.getZLevelType().ordinal());
        dto.setBottomMagnification(slide.getBottomMagnification());
        dto.setBottomMicronsPerPixel(slide.getBottomMicronsPerPixel());
        dto.setSlideWidth(slide.getSlideSize().getWidth());
        dto.setSlideHeight(slide.getSlideSize().getHeight());
        if (slide.getBackgroundColour() != null) {
            dto.setHasBackgroundColour(true);
            dto.setBackgroundColour(slide.getBackgroundColour().getRGB());
        }
        for (ImageInfo info : slide.getImages()) {
            PhysicalImageDto imageDto = new PhysicalImageDto();
            imageDto.setIndex(info.getIndex());
            imageDto.setImageType(info.getImageType().ordinal());
            imageDto.setDescription(info.getLabel());
            imageDto.setBottomMagnification(info.getBottomMagnification());
            imageDto.setBottomMicronsPerPixel(info.getBottomMicronsPerPixel());
            if (info instanceof SlideImage) {
                SlideImage slideImage = (SlideImage) info;
                imageDto.setBottomRelativeMagnificationIndex(slideImage.getBottomRelativeMagnificationIndex());
                imageDto.setChannelMultipliers(slideImage.getChannelMultipliers());
                imageDto.setEmissionWavelength(slideImage.getEmissionWavelength());
                if (slideImage.getReferenceGridOffset() != null) {
                    imageDto.setReferenceGridImageOffsetX(slideImage.getReferenceGridOffset().getX());
                    imageDto.setReferenceGridImageOffsetY(slideImage.getReferenceGridOffset().getY());
                }
            }
            for (PhysicalSlide layer : readerOrder(info.getLayers())) {
                PhysicalLayerDto layerDto = toDto(layer);
                layerDto.setIndex(imageDto.getLayers().size());
                imageDto.getLayers().add(layerDto);
                if (layer.getScale() == 1.0) {
                    imageDto.setReferenceGridImageWidth(layer.getLayerSize().getWidth());
                    imageDto.setReferenceGridImageHeight(layer.getLayerSize().getHeight());
                }
            }
            dto.getImages().add(imageDto);
        }
        return dto;
    }

    /**
     * The layers in the readers' own numbering, the one getTile takes: the full resolution first, then ever smaller
     * (FlatImage's layer 0 is the image and 1 its scaled copy, a TIFF's layers are its directories in file order).
     * The reader's physical slide lists them in the same order (PhysicalSlides.compareLayers ranks by
     * getMicronsPerLayer, the layer's scale, largest first).
     */
    private static List<PhysicalSlide> readerOrder(Iterable<? extends PhysicalSlide> layers) {
        List<PhysicalSlide> result = new ArrayList<PhysicalSlide>();
        for (PhysicalSlide layer : layers) {
            result.add(layer);
        }
        Collections.sort(result, new Comparator<PhysicalSlide>() {
            @Override
            public int compare(PhysicalSlide a, PhysicalSlide b) {
                return Double.compare(b.getScale(), a.getScale());
            }
        });
        return result;
    }

    private static PhysicalLayerDto toDto(PhysicalSlide layer) {
        PhysicalLayerDto dto = new PhysicalLayerDto();
        dto.setLayerWidth(layer.getLayerSize().getWidth());
        dto.setLayerHeight(layer.getLayerSize().getHeight());
        dto.setTileWidth(layer.getTileSize().getWidth());
        dto.setTileHeight(layer.getTileSize().getHeight());
        dto.setTileCountX(layer.getTileCount().getWidth());
        dto.setTileCountY(layer.getTileCount().getHeight());
        dto.setTileOverlapX(layer.getTileOverlap().getWidth());
        dto.setTileOverlapY(layer.getTileOverlap().getHeight());
        dto.setMagnification(layer.getMagnification());
        dto.setMicronsPerPixel(layer.getMicronsPerPixel());
        dto.setRelativeMagnificationIndex(layer.getScale());
        MaximumTileDisplacement displacement = layer.getMaximumTileDisplacement();
        if (displacement != null) {
            dto.setMaximumTileDisplacementNorth(displacement.getDisplacement(MaximumTileDisplacement.Direction.NORTH));
            dto.setMaximumTileDisplacementEast(displacement.getDisplacement(MaximumTileDisplacement.Direction.EAST));
            dto.setMaximumTileDisplacementSouth(displacement.getDisplacement(MaximumTileDisplacement.Direction.SOUTH));
            dto.setMaximumTileDisplacementWest(displacement.getDisplacement(MaximumTileDisplacement.Direction.WEST));
        }
        if (layer.getAlphaColour() != null) {
            dto.setHasAlphaColour(true);
            dto.setAlphaColour(layer.getAlphaColour().getRGB());
        }
        dto.getZLevels().clear();
        for (Integer z : layer.getZLevels()) {
            dto.getZLevels().add(z);
        }
        dto.setNativeLayer(layer.isNativeLayer());
        return dto;
    }

    @Override
    TileData tile(int imageIndex, int layerIndex, int zLevel, int x, int y) throws IOException {
        PhysicalLayerDto layer = layer(imageIndex, layerIndex);
        if (x < 0 || y < 0 || x >= layer.getTileCountX() || y >= layer.getTileCountY()) {
            return null;
        }
        Tile tile;
        try {
            tile = image.getTile(new TileIndex(TileLayerKey.of(imageIndex, layerIndex, zLevel), new TileCoordinate(x, y)));
        } catch (TileIndexException e) {
            return null;
        } catch (MScopeException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (tile == null || tile == Tile.EMPTY) {
            return null;
        }
        Point offset = tile.getOffset();
        int absX = offset != null && offset.x >= 0 ? offset.x : x * (layer.getTileWidth() - layer.getTileOverlapX());
        int absY = offset != null && offset.y >= 0 ? offset.y : y * (layer.getTileHeight() - layer.getTileOverlapY());
        try {
            // as the local path (VirtualTileSource): an encoded tile gives its data whole, others their pixels
            byte[] data = tile.isEncoded() ? tile.getRawData() : null;
            String type = contentType(data);
            if (type == null) {
                BufferedImage pixels = data != null ? DecoderChain.decodeBytes(data) : tile.getImage();
                if (pixels == null) {
                    throw new IOException("tile " + x + "," + y + " of layer " + layerIndex + " cannot be decoded");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(pixels, "png", out);
                data = out.toByteArray();
                type = "image/png";
            }
            return new TileData(data, type, absX, absY);
        } catch (MScopeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** @return the image type of encoded bytes that ImageIO decodes (as the client does), null for others */
    private static String contentType(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        } else if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        } else if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        return null;
    }

    @Override
    BufferedImage subImage(SubImageType type) throws IOException {
        if (!(image instanceof SubImageProvider) || !((SubImageProvider) image).getSubImageTypes().contains(type)) {
            return null;
        }
        try {
            VirtualImage sub = ((SubImageProvider) image).getSubImage(type);
            VirtualImageSlide slide = new VirtualImageSlide(getFile(), sub);
            if (!sub.isOpen()) {
                sub.open();
            }
            PhysicalLayerDto full = slide.layer(0, slide.layerFor(0, Integer.MAX_VALUE));
            return slide.region(0, full.getIndex(), 0, new Rectangle(full.getLayerWidth(), full.getLayerHeight()));
        } catch (MScopeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    Map<String, String> getAttributes() throws IOException {
        Map<String, String> attributes = super.getAttributes();
        for (NamedValue value : image.getMetadata()) {
            if (!attributes.containsKey(value.getName())) {
                attributes.put(value.getName(), value.getValue());
            }
        }
        return attributes;
    }

    @Override
    String getFormat() throws IOException {
        try {
            return image.getFormatName();
        } catch (MScopeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    String getManufacturer() throws IOException {
        try {
            return image.getImageId();
        } catch (MScopeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    String getDescription() {
        return image instanceof ImageFileInfo ? ((ImageFileInfo) image).getDescription() : null;
    }

    @Override
    public void close() throws IOException {
        image.close();
    }
}
