package com.quatetix.mscope.emapiclient.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.imaging.slides.physical.ImageInfo;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

import standin.MediaServerStandIn;
import viewer.display.MetadataReader;

/**
 * The viewer's server mode reads a slide's metadata from the media server stand-in: the transport and tile URL,
 * the file name attribute and the physical slide with its pyramid (the slide readers' layers, full resolution first,
 * each with its tile grid); a media the server does not hold fails.
 */
public class MediaMetadataTest {

    private MediaServerStandIn server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void metadataOfASlideIsRead(@TempDir Path dir) throws Exception {
        writeTiledPyramid(dir.resolve("slide.tif").toFile(), 1000, 600);
        server = new MediaServerStandIn(0, dir.toFile());
        String media = server.getUrl() + "/mediaapi/jdgshttp?mediaId=slide.tif";

        MetadataReader metadata = DataProvider.NONE.readMetadata(new URL(media));
        assertEquals("jdgs", metadata.getProtocolProperties().get("transport"));
        assertEquals(media, metadata.getProtocolProperties().get("dataurl"));
        assertEquals("mScope Filename=slide.tif", metadata.getStaticAttributes().iterator().next().getName()
                + "=" + metadata.getStaticAttributes().iterator().next().getValue());
        SlideInfo slide = metadata.getPhysicalSlide();
        assertEquals(1000, slide.getSlideSize().getWidth());
        ImageInfo image = slide.getImages().iterator().next();
        StringBuilder layers = new StringBuilder();
        for (Iterator<? extends PhysicalSlide> i = image.getLayers().iterator(); i.hasNext(); ) {
            PhysicalSlide layer = i.next();
            layers.append(layer.getLayerSize().getWidth()).append('x').append(layer.getLayerSize().getHeight())
                    .append('/').append(layer.getTileCount().getWidth()).append('x')
                    .append(layer.getTileCount().getHeight()).append(' ');
        }
        assertEquals("1000x600/4x3 500x300/2x2 250x150/1x1 ", layers.toString());
        PhysicalSlide full = image.getLayers().iterator().next();
        assertTrue(full.isNativeLayer());
        assertEquals(Integer.valueOf(0), full.getZLevels().iterator().next());

        assertThrows(DownloadException.class,
                () -> DataProvider.NONE.readMetadata(new URL(server.getUrl() + "/mediaapi/jdgshttp?mediaId=none.png")));
    }

    /** Writes a pyramid TIFF of 256-px tiles: the full size, half and quarter, one directory each. */
    public static void writeTiledPyramid(File file, int width, int height) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int scale = 1; scale <= 4; scale *= 2) {
                ImageWriteParam param = writer.getDefaultWriteParam();
                param.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
                param.setTiling(256, 256, 0, 0);
                BufferedImage image = new BufferedImage(width / scale, height / scale, BufferedImage.TYPE_INT_RGB);
                writer.writeToSequence(new IIOImage(image, null, null), param);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }
}
