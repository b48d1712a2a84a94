/*
 * Decodes JPEG2000 images through the Kakadu library. Construction fails unless the native library
 * loads and its warning and error handlers install. Format checks go by name or by an 8-byte file
 * signature. Size reads and decodes hand a KakaduSession to a callback through KakaduFileReader or
 * KakaduBytesReader, and any exception they raise is wrapped in a DecodingException. A scaled
 * decode first reads the dimensions, then halves them until they fit the target, then decodes at
 * that reduced size.
 */
package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.imaging.decoding.AbstractDecoder;
import com.quatetix.mscope.imaging.decoding.DecodingException;
import com.quatetix.mscope.imaging.decoding.DecodingPluginCreationException;
import com.quatetix.mscope.imaging.decoding.Subsampling;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import kdu_jni.KduException;

/**
 * A wrapper of the Kakadu library to decode JPEG2000 files.
 */
public class KakaduDecodingPlugin extends AbstractDecoder
{
    /**
     * Both reader callbacks hold no state, so one static instance of each is shared by every
     * plugin.
     */
    private static final KakaduCallback<ImageSize> sizeReader = new KakaduCallback<ImageSize>()
    {
        @Override
        public ImageSize read(KakaduSession session)
            throws KduException, KakaduUnavailableException
        {
            return session.readSize();
        }
    };
    private static final KakaduCallback<BufferedImage> imageReader = new KakaduCallback<BufferedImage>()
    {
        @Override
        public BufferedImage read(KakaduSession session)
            throws KduException, KakaduUnavailableException
        {
            return session.readImage();
        }
    };


    /**
     * Create a new Kakadu decoder instance.
     *
     * @throws DecodingPluginCreationException if the Kakadu library could not be loaded.
     */
    public KakaduDecodingPlugin()
        throws DecodingPluginCreationException
    {
        // The availability check reinstalls the Kakadu warning and error handlers on each call, so
        // every new plugin triggers it again.
        if (!KakaduAvailability.isKakaduAvailable()) {
            throw new DecodingPluginCreationException("Kakadu libraries are not available on this machine: " +
                    KakaduAvailability.getLastError());
        }
    }

    @Override
    public boolean supportsFormat(String format)
    {
        return "j2k".equalsIgnoreCase(format) || "j2000".equalsIgnoreCase(format) ||
                "jp2k".equalsIgnoreCase(format) || "jp2000".equalsIgnoreCase(format) ||
                "jpeg2k".equalsIgnoreCase(format) || "jpeg2000".equalsIgnoreCase(format);
    }

    @Override
    public boolean canDecodeBytes(byte[] bytes)
    {
        // At least 8 bytes are needed. The first four bytes are the big-endian length 12 of the
        // JP2 signature box, and the next four are its box type "jP" followed by two spaces.
        return bytes.length >= 8 &&
            bytes[0] == '\0' && bytes[1] == '\0' && bytes[2] == '\0' && bytes[3] == 12 && // JP2 header
            bytes[4] == 'j' && bytes[5] == 'P' && bytes[6] == ' ' && bytes[7] == ' ';
    }

    @Override
    public boolean canDecodeFile(File file)
        throws IOException
    {
        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] bytes = new byte[8];

            // A file shorter than 8 bytes gives a short read or -1, so it yields false instead of
            // an exception.
            return stream.read(bytes) == 8 && canDecodeBytes(bytes);
        } catch (EOFException e) {
            return false;
        }
    }

    @Override
    public long estimateMemory(long width, long height)
    {
        // Assumes three bytes per pixel, so a 1000x500 image estimates 1,500,000 bytes.
        return width * height * 3;
    }

    @Override
    public long estimateMemoryScaled(long width, long height, long maxWidth, long maxHeight)
    {
        // Each axis is capped at twice the target, since halving stops once the image fits. For
        // example, a 4000x3000 image with a 500x500 target estimates 1000*1000*3 = 3,000,000
        // bytes.
        long scaleWidth = 2 * maxWidth;
        long scaleHeight = 2 * maxHeight;

        return Math.min(width, scaleWidth) * Math.min(height, scaleHeight) * 3;
    }

    @Override
    public Dimension readDimensions(File file)
        throws IOException, DecodingException
    {
        try {
            ImageSize size = KakaduFileReader.read(file, sizeReader);
            return new Dimension(size.getWidth(), size.getHeight());
        } catch (Exception e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public Subsampling computeSubsampling(File file, int imageWidth, int imageHeight, int targetWidth, int targetHeight)
        throws IOException, DecodingException
    {
        if(imageWidth <= 0 || imageHeight <= 0)
            throw new IllegalArgumentException("Invalid image size " + imageWidth + "x" + imageHeight);
        if(targetWidth <= 0 || targetHeight <= 0)
            throw new IllegalArgumentException("Invalid target size " + targetWidth + "x" + targetHeight);

        int factor = 1;
        // Integer halving rounds down. For example, 5000x3000 against a 1000x1000 target gives
        // 2500x1500 (factor 2), then 1250x750 (factor 4), then 625x375 (factor 8). The loop ends
        // because the targets are positive.
        while(imageWidth > targetWidth || imageHeight > targetHeight) {
            imageWidth /= 2;
            imageHeight /= 2;
            factor *= 2;
        }

        return new Subsampling(imageWidth, imageHeight, factor);
    }

    @Override
    public BufferedImage decodeBytes(byte[] bytes) throws IOException, DecodingException
    {
        BufferedImage image;
        try {
            image = KakaduBytesReader.read(bytes, imageReader);
        } catch (Exception e) {
            throw new DecodingException(e);
        }

        // A null image from the session counts as a decoding failure rather than an empty result.
        if(image == null) {
            throw new DecodingException("Decoding plugin " + getDescription() + " failed to decode the image");
        }

        return image;
    }

    @Override
    public BufferedImage decodeScaled(File file, int maxWidth, int maxHeight)
        throws IOException, DecodingException
    {
        BufferedImage image;
        try {
            final Dimension dimension = readDimensions(file);
            final Subsampling subsampling = computeSubsampling(file, dimension.width, dimension.height, maxWidth, maxHeight);

            image = KakaduFileReader.read(file, new KakaduCallback<BufferedImage>()
            {
                @Override
                public BufferedImage read(KakaduSession kakaduSession)
                    throws KduException, KakaduUnavailableException
                {
                    // Decodes at the halved size computed above, not at the original dimensions.
                    return kakaduSession.readImage(subsampling.getWidth(), subsampling.getHeight());
                }
            });
        } catch (Exception e) {
            throw new DecodingException(e);
        }

        if(image == null) {
            throw new DecodingException("Decoding plugin " + getDescription() +
                " failed to decode the image to target size " + maxWidth + "x" + maxHeight);
        }

        return image;
    }


    @Override
    public String getDescription()
    {
        return "Kakadu JPEG2000 decoder";
    }
}
