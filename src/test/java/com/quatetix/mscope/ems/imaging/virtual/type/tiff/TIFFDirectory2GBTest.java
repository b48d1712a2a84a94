package com.quatetix.mscope.ems.imaging.virtual.type.tiff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif.HamamatsuTiffDirectory;
import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TIFFDirectory2GBTest {

    @TempDir
    Path dir;

    /** A two-level tiled pyramid: both directories, their tile tags and the chain between them. */
    @Test
    void readsTheDirectoryChainOfATiledPyramid() throws Exception {
        File file = dir.resolve("pyramid.tif").toFile();
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
        ImageWriter writer = writers.next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
            param.setTiling(64, 64, 0, 0);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), null, null), param);
            writer.writeToSequence(new IIOImage(new BufferedImage(150, 100, BufferedImage.TYPE_INT_RGB), null, null), param);
            writer.endWriteSequence();
        }
        writer.dispose();

        try (FileSeekableStream stream = new FileSeekableStream(file)) {
            TIFFDirectory2GB base = new TIFFDirectory2GB(stream, 0);
            assertEquals(300, base.getFieldAsLong(256));
            assertEquals(64, base.getFieldAsLong(322));
            assertEquals(5 * 4, base.getField(324).getCount()); // 5 x 4 tiles of 64 px
            assertFalse(base.isTagPresent(273));
            assertNotEquals(0, base.getNextIFDOffset());

            TIFFDirectory2GB next = new TIFFDirectory2GB(stream, base.getNextIFDOffset(), 0);
            assertEquals(base.getNextIFDOffset(), next.getIFDOffset());
            assertEquals(150, next.getFieldAsLong(256));
            assertEquals(3 * 2, next.getField(325).getCount());
            assertEquals(0, next.getNextIFDOffset());
            assertEquals(150, new TIFFDirectory2GB(stream, 1).getFieldAsLong(256));
        }
    }

    /** NDPI files of 4 GB and more keep the high 32 bits of each entry after the 8-byte next-IFD offset. */
    @Test
    void ndpiDirectoriesJoinTheHighBitsOfOffsets() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(50).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        b.putShort((short) 2);
        b.putShort((short) 256).putShort((short) 4).putInt(1).putInt(100);   // ImageWidth
        b.putShort((short) 273).putShort((short) 4).putInt(1).putInt(16);    // StripOffsets, low bits
        b.putLong(0);                                                           // next IFD (8 bytes)
        b.putInt(0).putInt(1);                                                  // high bits of both entries
        File file = dir.resolve("big.ndpi").toFile();
        Files.write(file.toPath(), b.array());

        try (FileSeekableStream stream = new FileSeekableStream(file)) {
            TIFFDirectory2GB ndpi = new HamamatsuTiffDirectory(stream, 0);
            assertEquals((1L << 32) + 16, ndpi.getField(273).getAsLong(0));
            assertEquals(100, ndpi.getFieldAsLong(256));
            assertEquals(0, ndpi.getNextIFDOffset());

            assertEquals(16, new TIFFDirectory2GB(stream, 0).getField(273).getAsLong(0));
        }
    }
}
