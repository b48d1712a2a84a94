package com.quatetix.mscope.imaging.decoding.kakadu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import kdu_jni.KduException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KakaduSessionTest {

    /** 400 x 200, left half red, right half blue, 3 resolution levels below the full one, lossless. */
    private static byte[] jp2() throws Exception {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                image.setRGB(x, y, x < 200 ? 0xff0000 : 0x0000ff);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg2000").next();
        J2KImageWriteParam param = (J2KImageWriteParam) writer.getDefaultWriteParam();
        param.setLossless(true);
        param.setNumDecompositionLevels(3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        }
        return bytes.toByteArray();
    }

    @Test
    void decodesSizeLevelsAndReducedResolutions(@TempDir Path dir) throws Exception {
        byte[] data = jp2();
        ImageSize size = KakaduBytesReader.read(data, new KakaduCallback<ImageSize>() {
            @Override
            public ImageSize read(KakaduSession session) throws KduException {
                assertEquals(3, session.getMaxLevel());
                // the comment of the code stream (inside the JP2 boxes) that the writer leaves
                assertTrue(session.getMetadata().startsWith("Created by: JJ2000"));
                return session.readSize();
            }
        });
        assertEquals(new ImageSize(400, 200), size);

        File file = dir.resolve("slide.jp2").toFile();
        Files.write(file.toPath(), data);
        // the whole image at an eighth of its size: the lowest resolution level
        BufferedImage small = KakaduFileReader.read(file, new KakaduCallback<BufferedImage>() {
            @Override
            public BufferedImage read(KakaduSession session) throws KduException {
                return session.readImage(50, 25);
            }
        });
        assertEquals(50, small.getWidth());
        assertEquals(25, small.getHeight());
        assertEquals(0xff0000, small.getRGB(5, 5) & 0xffffff);
        assertEquals(0x0000ff, small.getRGB(45, 20) & 0xffffff);

        // a tile of the layer at half resolution (200 x 100) that straddles the colour edge, and one cut by the edge
        final ImageSize layer = new ImageSize(200, 100);
        BufferedImage[] tiles = KakaduFileReader.read(file, new KakaduCallback<BufferedImage[]>() {
            @Override
            public BufferedImage[] read(KakaduSession session) throws KduException {
                return new BufferedImage[] {
                    session.render(MediaScale.of(90, 0, 20, 20), layer),
                    session.render(MediaScale.of(180, 90, 64, 64), layer)};
            }
        });
        assertEquals(20, tiles[0].getWidth());
        assertEquals(0xff0000, tiles[0].getRGB(2, 10) & 0xffffff);
        assertEquals(0x0000ff, tiles[0].getRGB(17, 10) & 0xffffff);
        assertEquals(20, tiles[1].getWidth());
        assertEquals(10, tiles[1].getHeight());
    }
}
