package com.quatetix.mscope.imaging.decoding;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.quatetix.mscope.common.util.IoUtils;

import org.apache.log4j.Logger;

/**
 * General Java image I/O facility.
 */
class ImageIODecoder extends AbstractDecoder {
    
    private static final Logger logger = Logger.getLogger(ImageIODecoder.class);
    
    /**
     * If the scan for plugins was performed in this thread, do not repeat the scan.
     */
    private static ThreadLocal<Boolean> scanned = new ThreadLocal<Boolean>() {
        // Each thread starts with FALSE, so every thread gets its own single rescan in
        // decodeBytes.
        protected synchronized Boolean initialFlag() {
            return Boolean.FALSE;
        }
        @Override
        protected Boolean initialValue() {
            return initialFlag();
        }
    };
    
    ImageIODecoder() {
        /* Image-specific cache is ON by default. In our case we provide our own. */
        ImageIO.setUseCache(false);
    }

    /**
     * This decoder is a fallback decoder chosen if other decoders cannot decode
     * a particular type of file.
     */
    @Override
    public boolean supportsFormat(String format) {
        // Accepting every format makes this the catch-all at the tail of the chain. It also
        // matches the chain's "DICOM" check.
        return true;
    }

    @Override
    public boolean canDecodeBytes(byte[] data) {
        // TODO: Implement ImageIO-based fallback decoder availability
        return true;
    }

    @Override
    public boolean canDecodeFile(File file) throws IOException {
        // TODO: Implement ImageIO-based fallback decoder availability
        return true;
    }
    
    /**
     * For image I/O the approximate formula is the following: W x H x B
     * (source image) + W x H x B (target image). B is number of bytes per pixel.
     */
    @Override
    public long estimateMemory(long fullW, long fullH) {
        // Example: 1000x800 gives 1000*800*3*2 = 4,800,000 bytes.
        return fullW * fullH * 3 * 2;
    }
    
    /**
     * Estimates memory from the subsampled dimensions: W/d x H/d x 3 x 3.
     */
    @Override
    public long estimateMemoryScaled(long fullW, long fullH, long bW, long bH) {
        // Example: 4000x3000 into a 1000x1000 bound gives degree ceil(max(4.0, 3.0)) = 4, so
        // 1000*750*9 = 6,750,000 bytes. Bounds must be positive. A zero bound divides to Infinity,
        // degree becomes Integer.MAX_VALUE, and the estimate becomes 0.
        int degree = computeSubsamplingFactor(fullW, fullH, bW, bH);
        return (fullW/degree * (fullH/degree) * 3 * 3);
    }
    
    private BufferedImage readWithImageIO(byte[] data) throws IOException, DecodingException {
        
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        BufferedImage result = null;
        ImageInputStream imageIn = null;
        try {
            /* Create ImageIO source */
            imageIn = ImageIO.createImageInputStream(bais);
            
            /* Look through all known readers until one reads without error or out of readers */
            Iterator<ImageReader> readerSelection = ImageIO.getImageReaders(imageIn);
            
            while (readerSelection.hasNext()) {
                ImageReader imageReader = (ImageReader)readerSelection.next();
                ImageReadParam param = imageReader.getDefaultReadParam();
                
                try {
                    /* Try to decode */
                    imageReader.setInput(imageIn, true, true);
                    // The stream is forward-only and metadata is ignored. A single pass is enough
                    // for read(0).
                    result = imageReader.read(0, param);
                } catch (Throwable e) {
                    // The stream is rewound so the next candidate reader starts from the first
                    // byte again.
                    imageIn.seek(0);
                    logger.info("Reader failed to decode image: " + imageReader.getFormatName(), e);
                    continue;
                } finally {
                    // The reader is disposed on both success and failure, before the break or
                    // continue takes effect.
                    imageReader.dispose();
                }
                
                /* The first reader that read without error ends the loop */
                break;
            }
            
        } finally {
        	if (imageIn != null) {
        		imageIn.close();
        	}
        	IoUtils.closeQuietly((Closeable) bais);
        }
         
        /* Nothing read even though ImageIO was supposed to be able */
        if (result == null) {
            // Result is null when ImageIO found no reader or every reader failed.
            throw new DecodingException("Decoding plugin " + 
            		getDescription() + " failed to decode the image");
        } else {
            return result;
        }
    }

    @Override
    public BufferedImage decodeBytes(byte[] data) throws IOException, DecodingException {
        
        try {
            return readWithImageIO(data);
        } catch(Throwable e) {
            /* If no one was able to read, rescan for plug-ins once per thread and try again. */
            
            if (!scanned.get()) {
            	try {
            		// The flag is set before scanning, so a thread rescans at most once even if
            		// the scan or the retry fails.
            		scanned.set(true);
            		ImageIO.scanForPlugins();
            		return readWithImageIO(data);
            	} catch (Throwable e1) {
            		throw new DecodingException(e1);
            	}
            } else {
            	// After the one rescan in this thread, failures are wrapped without retrying.
            	throw new DecodingException(e);
            }
        }

    }

    @Override
    public BufferedImage decodeScaled(File file, int boundW, int boundH)
            throws IOException, DecodingException {
            
        BufferedImage result = null;
        // This call is outside the try. If no reader fits, its IllegalArgumentException propagates
        // and there is no reader to close.
        ImageReader imageReader = openReader(file);
            
        try {
            // The source dimensions come from the reader's header. The caller does not supply
            // them.
            Subsampling sub = computeSubsampling(file,
                    imageReader.getWidth(0), imageReader.getHeight(0), boundW, boundH);

            ImageReadParam param = imageReader.getDefaultReadParam();
            // The grid offsets are 0,0, so sampling starts at the top-left pixel.
            param.setSourceSubsampling(sub.getFactor(), sub.getFactor(), 0, 0);
            result = imageReader.read(0, param);
        } catch (IOException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("ImageIO could not read image");
            }
        } finally {
            closeReader(imageReader);
        }
        
        if (result == null) {
            throw new DecodingException("Decoding plugin " +
            		getDescription() + " failed to decode the image" +
            		" to target size " + boundW + "x" + boundH);
        } else {
            return result;
        }
    }

    @Override
    public Dimension readDimensions(File file) throws IOException {
        ImageReader imageReader = openReader(file);
        Dimension result;
        try {
            result = 
                new Dimension(imageReader.getWidth(0), imageReader.getHeight(0));
        } finally {
            closeReader(imageReader);
        }
        return result;
    }
    
    @Override
    public Subsampling computeSubsampling(File file,
            int noSubWidth, int noSubHeight, int boundW, int boundH)
            throws IOException, DecodingException {
        
        int deg = computeSubsamplingFactor(noSubWidth, noSubHeight, boundW, boundH);
        
        /* Likely ImageIO will read the image just so. No divisor correction. */
        int subW = (int)Math.ceil((double)noSubWidth / deg);
        int subH = (int)Math.ceil((double)noSubHeight / deg);
        
        // The factor comes only from the given dimensions. The file is not read.
        return new Subsampling(subW, subH, deg);
    }
    
    /**
     * Smallest integer subsampling factor that fits the image into the
     * <code>bW*bH</code> bounding area.
     */
    int computeSubsamplingFactor(long fullW, long fullH, long bW, long bH) {
        
        /* Scale so that the original image fits in the bounding area */
        return (int)Math.ceil(Math.max((double)fullW/bW, (double)fullH/bH));
    }
    
    /**
     * Open standard I/O file-based image reader, allowing seeking backwards
     * and ignoring metadata.
     */
    private ImageReader openReader(File file) throws IOException {
        
        ImageInputStream in = ImageIO.createImageInputStream(file);
        Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
        ImageReader result = null;
        boolean openSuccess = false;
        
        /* Try to open each reader in turn, until one of them succeeds */
        while (readers.hasNext()) {
            try {
                result = readers.next();
                // Backward seeking is allowed because the header is read for the dimensions before
                // read(0) goes back to decode pixels.
                result.setInput(in, false, true);
                openSuccess = true;
            } catch (IllegalArgumentException e) {
                if (result != null) {
                    result.dispose(); result = null;
                    continue;
                }
            }
            
            if (openSuccess) {
                break;
            }
        }
        
        // When no reader accepts the input, the stream is closed here because no reader owns it.
        if (result == null) {
            in.close();
            throw new IllegalArgumentException("Could not find an ImageIO reader for " 
                    + file.getPath());
        } else {
            return result;
        }
    }

    /**
     * Closes the input of the previously open reader and disposes the reader.
     */
    private void closeReader(ImageReader imageReader) throws IOException {
        // openReader hands the stream to the reader, so closing the reader's input here is the
        // only place that stream is closed.
        Object input = imageReader.getInput();
        if (input != null) {
            if (input instanceof InputStream) {
                ((InputStream)input).close();
            } else if (input instanceof ImageInputStream) {
                ((ImageInputStream)input).close();
            }
        }
        imageReader.dispose();
    }

    @Override
    public String getDescription() {
        return "ImageIO general decoder";
    }
    
}
