package com.quatetix.mscope.imaging.decoding.kakadu;

import com.github.jaiimageio.jpeg2000.J2KImageReadParam;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import kdu_jni.KduException;

import org.apache.log4j.Logger;

/**
 * An open JPEG 2000 image (a JP2 file or a raw code stream), read at any of its resolution levels. The decoding is
 * handed on to the ImageIO JPEG 2000 reader; a failure to decode is reported as a {@link KduException} with the
 * cause attached, as the callers expect of the JPEG 2000 library.
 */
public class KakaduSession implements Closeable
{
    private static final Logger LOG = Logger.getLogger(KakaduSession.class);

    private static final int JP2_SIGNATURE_BOX = 0x6A502020; // 'jP  '
    private static final int CODESTREAM_BOX = 0x6A703263;    // 'jp2c'
    private static final int XML_BOX = 0x786D6C20;           // 'xml '
    private static final int SOC = 0xFF4F;
    private static final int SOT = 0xFF90;
    private static final int COM = 0xFF64;

    private final ImageInputStream input;
    private final ImageReader reader;
    private int maxLevel = -1;

    /**
     * Opens a session on the input, lets the callback read from it and closes it again; the input is closed
     * also when it holds no image.
     */
    static <T> T read(ImageInputStream input, KakaduCallback<T> callback)
        throws IOException, KduException, KakaduUnavailableException
    {
        KakaduSession session;
        try {
            session = new KakaduSession(input);
        } catch (IOException e) {
            input.close();
            throw e;
        }
        try {
            return callback.read(session);
        } finally {
            session.close();
        }
    }

    KakaduSession(ImageInputStream input)
        throws IOException
    {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg2000");
        if (!readers.hasNext()) {
            throw new IOException("No JPEG 2000 image reader is installed");
        }
        this.input = input;
        this.reader = readers.next();
        reader.setInput(input, false, false);
    }

    /**
     * @return the size of the image at full resolution
     */
    public ImageSize readSize()
        throws KduException
    {
        try {
            return new ImageSize(reader.getWidth(0), reader.getHeight(0));
        } catch (IOException e) {
            throw decodingFailed(e);
        }
    }

    /**
     * @return the whole image at full resolution
     */
    public BufferedImage readImage()
        throws KduException
    {
        try {
            return reader.read(0);
        } catch (IOException e) {
            throw decodingFailed(e);
        }
    }

    /**
     * Reads the whole image at the given size: it is decoded at the lowest resolution level that is at least that
     * large, and scaled to the size if that level differs from it.
     *
     * @param width width of the image returned
     * @param height height of the image returned
     * @return the image
     */
    public BufferedImage readImage(int width, int height)
        throws KduException
    {
        ImageSize full = readSize();
        int discard = discardLevels(full, new ImageSize(width, height));
        ImageSize reduced = full.scaleDown(discard);
        BufferedImage image = decode(new Rectangle(0, 0, reduced.getWidth(), reduced.getHeight()), discard);
        return fitTo(image, width, height);
    }

    /**
     * Renders a region of the image scaled to a layer size.
     *
     * @param region the region, in the pixels of the layer
     * @param layerSize the size of the whole image at the layer's resolution
     * @return the region of the layer (the part of it inside the layer)
     */
    public BufferedImage render(MediaScale region, ImageSize layerSize)
        throws KduException
    {
        MediaScale clipped = region.clipTo(layerSize);
        if (clipped.isEmpty()) {
            throw new IllegalArgumentException("Region " + region + " lies outside the layer " + layerSize);
        }
        ImageSize full = readSize();
        int discard = discardLevels(full, layerSize);
        // the region in the pixels of the resolution level decoded
        ImageSize reduced = full.scaleDown(discard);
        double scaleX = (double) reduced.getWidth() / layerSize.getWidth();
        double scaleY = (double) reduced.getHeight() / layerSize.getHeight();
        int x0 = (int) Math.floor(clipped.getX() * scaleX);
        int y0 = (int) Math.floor(clipped.getY() * scaleY);
        int x1 = Math.min(reduced.getWidth(), (int) Math.ceil(clipped.getMaxX() * scaleX));
        int y1 = Math.min(reduced.getHeight(), (int) Math.ceil(clipped.getMaxY() * scaleY));
        BufferedImage image = decode(new Rectangle(x0, y0, x1 - x0, y1 - y0), discard);
        return fitTo(image, clipped.getWidth(), clipped.getHeight());
    }

    /**
     * @return the number of resolution levels below the full resolution (each halves the size)
     */
    public int getMaxLevel()
        throws KduException
    {
        if (maxLevel < 0) {
            ImageSize full = readSize();
            J2KImageReadParam param = new J2KImageReadParam();
            param.setResolution(0);
            try {
                BufferedImage lowest = reader.read(0, param);
                int level = 0;
                while (full.scaleDown(level).getWidth() > lowest.getWidth()
                        || full.scaleDown(level).getHeight() > lowest.getHeight()) {
                    level++;
                }
                maxLevel = level;
            } catch (IOException e) {
                throw decodingFailed(e);
            }
        }
        return maxLevel;
    }

    /**
     * @return the text that the image carries about itself: the first XML box of a JP2 file, else the first comment
     *     of the code stream; empty if it has neither
     */
    public String getMetadata()
        throws KduException
    {
        try {
            input.mark();
            try {
                input.seek(0);
                return readDescription();
            } finally {
                input.reset();
            }
        } catch (IOException e) {
            throw decodingFailed(e);
        }
    }

    @Override
    public void close()
        throws IOException
    {
        reader.dispose();
        input.close();
    }

    private String readDescription()
        throws IOException
    {
        if (input.readUnsignedShort() == SOC) {
            return readComment();
        }
        input.seek(0);
        long length = input.length();
        long position = 0;
        while (length < 0 || position + 8 <= length) {
            input.seek(position);
            long boxLength;
            int type;
            try {
                boxLength = input.readUnsignedInt();
                type = input.readInt();
            } catch (EOFException e) {
                break;
            }
            int header = 8;
            if (boxLength == 1) {
                boxLength = input.readLong();
                header = 16;
            }
            if (type == XML_BOX && boxLength > header) {
                byte[] text = new byte[(int) (boxLength - header)];
                input.readFully(text);
                return new String(text, StandardCharsets.UTF_8).trim();
            }
            if (type == CODESTREAM_BOX) {
                input.seek(position + header);
                return input.readUnsignedShort() == SOC ? readComment() : "";
            }
            if (boxLength == 0 || (position == 0 && type != JP2_SIGNATURE_BOX)) {
                break;
            }
            position += boxLength;
        }
        return "";
    }

    /** Walks the markers of the main header (after SOC) up to the first tile, returning the first comment. */
    private String readComment()
        throws IOException
    {
        for (int marker = input.readUnsignedShort(); marker != SOT; marker = input.readUnsignedShort()) {
            int length = input.readUnsignedShort();
            if (marker == COM && length > 4) {
                input.readUnsignedShort(); // registration: text or binary
                byte[] text = new byte[length - 4];
                input.readFully(text);
                return new String(text, StandardCharsets.ISO_8859_1).trim();
            }
            input.skipBytes(length - 2);
        }
        return "";
    }

    /** How many resolution levels can be dropped so that the image is still at least {@code target} large. */
    private int discardLevels(ImageSize full, ImageSize target)
        throws KduException
    {
        int levels = 0;
        int max = getMaxLevel();
        while (levels < max && full.scaleDown(levels + 1).getWidth() >= target.getWidth()
                && full.scaleDown(levels + 1).getHeight() >= target.getHeight()) {
            levels++;
        }
        return levels;
    }

    /** Decodes a region, given in the pixels of the resolution level with {@code discardLevels} levels dropped. */
    private BufferedImage decode(Rectangle region, int discardLevels)
        throws KduException
    {
        J2KImageReadParam param = new J2KImageReadParam();
        param.setResolution(getMaxLevel() - discardLevels);
        param.setSourceRegion(region);
        try {
            return reader.read(0, param);
        } catch (IOException e) {
            throw decodingFailed(e);
        }
    }

    private static BufferedImage fitTo(BufferedImage image, int width, int height)
    {
        if (image.getWidth() == width && image.getHeight() == height) {
            return image;
        }
        BufferedImage result = new BufferedImage(width, height,
            image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return result;
    }

    private static KduException decodingFailed(IOException cause)
    {
        LOG.debug("JPEG 2000 decoding failed", cause);
        KduException e = new KduException();
        e.initCause(cause);
        return e;
    }
}
