package com.quatetix.mscope.imaging.decoding;

import viewer.display.AbstractChainTask;
import viewer.display.Callback;
import viewer.display.ReducingTask;
import viewer.display.Reducer;
import viewer.display.SingleResultTask;

import com.quatetix.mscope.common.execution.ResultConverter;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Decoder delegation mechanism. Each instance of this application is expected
 * to have only one image decoder chain.
 * 
 * Decoder chain is a list of plug-ins which are called to decode
 * the image. First plug-in is asked whether it accepts the resource to
 * decode. If "yes", plug-in is asked to decode the image and return the
 * result. If "no", next plug-in is asked for answer.
 */

public final class DecoderChain {

    private static final Logger logger = Logger.getLogger(DecoderChain.class);

    /** This decoder chain delegates actual tasks to these plugins */
    private LinkedList<Decoder> decoders = new LinkedList<Decoder>();

    /**
     * Chain-member task class, running the callback over the plugins of
     * this chain.
     */
    class ChainedTask<T> extends AbstractChainTask<T, Decoder> {
        ChainedTask(DecodeCallback<T> callback) {
            // Each task runs over this chain's live decoder list. The head of the list is the
            // first plugin asked, so registration order decides precedence.
            super(callback, decoders);
        }
    }

    /**
     * Decoder plug-in callback. Return type depends on the decoding operation.
     */
    interface DecodeCallback<T> extends Callback<T, Decoder> {
    }

    /**
     * Wraps the decoding into a single-result task.
     */
    class SingleChainTask<T> extends SingleResultTask<Object, T, ResultConverter<Object, T>> {
        SingleChainTask(DecodeCallback<T> callback) {
            super(new ChainedTask<T>(callback), null);
        }

        /**
         * Callback-based execution
         * 
         * @return Result of execution by some of the chained callbacks.
         */
        public T execute() {
            return super.execute(null);
        }
    }

    /**
     * Wraps the decoding into a task whose results are fed into the reducer.
     */
    class ReducingChainTask<T> extends ReducingTask<Object, T, ResultConverter<Object, T>> {
        ReducingChainTask(DecodeCallback<T> callback, Reducer<T> reducer, T identityObject) {
            // identityObject is the start value that every plugin's result is reduced into.
            super(new ChainedTask<T>(callback), reducer, identityObject);
        }

        /**
         * @return Result of execution by some of the chained callbacks.
         */
        public T execute() {
            return super.execute(null);
        }
    }

    /**
     * Standard chain of decoders with ImageIO decoder at the tail
     */
    DecoderChain() {
        /*
         * The last decoder should be the one based on plain ImageIO.
         */
        decoders.add(DecoderRegistry.getDecoder());
    }

    /**
     * The single chain is built during class initialization. Its constructor calls
     * DecoderRegistry.getDecoder(), which initializes DecoderRegistry and creates the ImageIO
     * decoder. That decoder turns off the ImageIO disk cache before any static method here runs.
     */
    private static final DecoderChain instance = new DecoderChain();

    /**
     * Adds a decoder plugin instance to the chain. The plugin needs to be at
     * the head of the chain. The method is only called from
     * {@link DecoderRegistry}.
     * 
     * @param d
     *            Decoder to register
     */
    static void registerDecoder(Decoder d) {
        // This is the only route into the static instance. The newest registered decoder is asked
        // first.
        instance.addDecoderFirst(d);
    }

    /**
     * Add decoder to the head of the plugin chain.
     * 
     * @param d
     *            Decoder to add.
     */
    void addDecoderFirst(Decoder d) {
        if (logger.isDebugEnabled()) {
            logger.debug("Adding decoder " + d.getDescription()
                    + " to the plugin chain");
        }
        // Prepending keeps the ImageIO decoder added by the constructor at the tail, so it is
        // asked last.
        decoders.addFirst(d);
    }

    /**
     * Estimates the max amount of memory that will be taken to keep the decoded
     * image in memory. Chain polling is used to find the estimate.
     * 
     * @param ext
     *            Extension of the image file, i.e. '.jp2', '.bmp'
     * @param width
     *            Full-resolution image width
     * @param height
     *            Full-resolution image height
     * @return Number of bytes it will take to allocate memory for full-sized
     *         image.
     */
    public static long estimateMemory(String ext, int width, int height) {
        return instance.estimateMemoryInChain(ext, width, height);
    }

    /**
     * Estimates the max amount of memory that will be taken to keep the decoded
     * image in memory. Chain polling is used to find the estimate.
     * 
     * @param format
     *            Extension of the image file, i.e. '.jp2', '.bmp'
     * @param width
     *            Full-resolution image width
     * @param height
     *            Full-resolution image height
     * @return Number of bytes it will take to allocate memory for full-sized
     *         image.
     */
    long estimateMemoryInChain(final String format, final int width,
            final int height) {
        // Every decoder is asked, not just the first match, and the largest estimate wins. A
        // decoder that does not support the format contributes -1, which is also the identity. If
        // no decoder supports the format, the result is -1. With the default chain, ImageIO
        // supports every format, so for 1000x800 the result is at least 1000*800*3*2 = 4,800,000.
        return new ReducingChainTask<Long>(
                new DecodeCallback<Long>() {
                    @Override
                    public Long apply(Decoder d)
                            throws Exception {
                        if (d.supportsFormat(format)) {
                            return d.estimateMemory(width, height);
                        } else {
                            return -1L;
                        }
                    }
                }, new Reducer<Long>() {
                    @Override
                    public Long reduce(Long o1, Long o2) {
                        return Math.max(o1, o2);
                    }
                }, -1L).execute();
    }

    /**
     * Estimates maximum memory needed to decode the image to scaled version.
     * See {@link Decoder#estimateMemoryScaled(long, long, long, long)} for
     * details.
     * 
     * @param ext
     *            Format of the source image (file extension)
     * @param fullW
     *            Full-scale image width.
     * @param fullH
     *            Full-scale image height.
     * @param boundW
     *            Image bounding area width.
     * @param boundH
     *            Image bounding area height.
     * @return Upper limit of memory needed to decode the scaled-down version of
     *         the image as one rectangular bitmap.
     */
    public static long estimateMemory(String ext, int fullW, int fullH,
            int boundW, int boundH) {
        return instance.estimateMemoryInChain(ext, fullW, fullH, boundW, boundH);
    }

    /**
     * Estimates maximum memory needed to decode the image to scaled version.
     * See {@link Decoder#estimateMemoryScaled(long, long, long, long)} for
     * details.
     * 
     * @param ext
     *            Format of the source image (file extension)
     * @param fullW
     *            Full-scale image width.
     * @param fullH
     *            Full-scale image height.
     * @param boundW
     *            Image bounding area width.
     * @param boundH
     *            Image bounding area height.
     * @return Upper limit of memory needed to decode the scaled-down version of
     *         the image as one rectangular bitmap.
     */
    long estimateMemoryInChain(final String ext, final int fullW,
            final int fullH, final int boundW, final int boundH) {
        // This uses the same max-reduction as the full-size estimate, with -1 for decoders that do
        // not support the format. The result is the largest scaled estimate among supporting
        // decoders.
        return new ReducingChainTask<Long>(
                new DecodeCallback<Long>() {
                    @Override
                    public Long apply(Decoder d)
                            throws Exception {
                        if (d.supportsFormat(ext)) {
                            return d.estimateMemoryScaled(fullW, fullH, boundW,
                                    boundH);
                        } else {
                            return -1L;
                        }
                    }
                }, new Reducer<Long>() {
                    @Override
                    public Long reduce(Long o1, Long o2) {
                        return Math.max(o1, o2);
                    }
                }, -1L).execute();
    }

    /**
     * Reads image dimensions, most likely without actually decoding the full
     * image. This usually has performance cost similar to reading the image
     * header, the only place where dimensions are recorded.
     */
    public static Dimension readDimensions(File file) {
        return instance.readDimensionsInChain(file);
    }

    Dimension readDimensionsInChain(final File file) {
        // A null return passes the file to the next decoder. The first non-null dimension is the
        // result.
        return new SingleChainTask<Dimension>(
                new DecodeCallback<Dimension>() {
                    @Override
                    public Dimension apply(Decoder d)
                            throws Exception {
                        // The probe and the header read are serialized only for callers sharing
                        // this File instance. Another File object for the same path takes a
                        // different lock.
                        synchronized (file) {
                            if (d.canDecodeFile(file)) {
                                return d.readDimensions(file);
                            }
                            return null;
                        }
                    }
                }).execute();
    }
    
    public static Subsampling computeSubsampling(
            File file, int fullW, int fullH, int boundW, int boundH) {
        return instance.computeSubsamplingInChain(
                file, fullW, fullH, boundW, boundH);
    }

    Subsampling computeSubsamplingInChain(final File file,
            final int fullW, final int fullH, final int boundW, final int boundH) {
        // Only the first decoder that accepts the file computes the factor, so its result can
        // differ from what a later decoder would compute.
        return new SingleChainTask<Subsampling>(
                new DecodeCallback<Subsampling>() {
                    @Override
                    public Subsampling apply(Decoder d)
                            throws Exception {
                        if (d.canDecodeFile(file)) {
                            return d.computeSubsampling(
                                    file, fullW, fullH, boundW, boundH);
                        }
                        return null;
                    }
                }).execute();
    }

    /**
     * Decodes image from byte array contained in the buffer. Plugins are
     * asked in turn until one of them accepts the data and decodes it.
     * 
     * @param data
     *            Image enclosed in the byte array
     * @return Decoded image, or <code>null</code> if the input data is empty.
     */
    public static BufferedImage decodeBytes(byte[] data) {
        return instance.decodeBytesInChain(data);
    }

    BufferedImage decodeBytesInChain(final byte[] data) {

        // Null or empty data is rejected here. Otherwise the ImageIO decoder, whose canDecodeBytes
        // always returns true, would still be asked.
        if (data == null || data.length == 0) {
            logger.info("Received empty input data");
            return null;
        }

        return new SingleChainTask<BufferedImage>(
                new DecodeCallback<BufferedImage>() {
                    @Override
                    public BufferedImage apply(Decoder d)
                            throws Exception {

                        if (d.canDecodeBytes(data)) {
                            return d.decodeBytes(data);
                        }

                        return null;
                    }
                }).execute();
    }

    /**
     * Decodes image from the source file.
     * 
     * @param file
     *            Source file with image
     * @return Decoded image.
     * @throws IOException
     */
    public static BufferedImage decodeFile(File file) throws IOException {
        return instance.decodeFileInChain(file);
    }

    /**
     * Iterates through the decoders and tries to decode file. Invocation stops
     * if one of the decoders returns non-<code>null</code> value. 
     * 
     * @param file
     *            Source image
     * @return Decoded image if some decoder succeeded, <code>null</code>
     *         otherwise.
     */
    BufferedImage decodeFileInChain(final File file) throws IOException {

        // A null file returns null without asking any decoder.
        if (file == null) {
            logger.info("Received null file reference");
            return null;
        }

        return new SingleChainTask<BufferedImage>(
                new DecodeCallback<BufferedImage>() {
                    @Override
                    public BufferedImage apply(Decoder d)
                            throws Exception {

                        // Exceptions from canDecodeFile itself are not caught here. Only a failing
                        // decodeFile reaches the fallback.
                        if (d.canDecodeFile(file)) {
                            try {
                                return d.decodeFile(file);
                            } catch (Throwable t) {
                                // ImageIODecoder.supportsFormat returns true for every string. A
                                // failure in the ImageIO decoder therefore also goes to the
                                // fallback when one is set.
                                if (d.supportsFormat("DICOM") && DecoderRegistry.fallbackDecoder != null) {
                                    BufferedImage result = DecoderRegistry.fallbackDecoder.tryDecode(file);
                                    if (result != null) {
                                        return result;
                                    }
                                }
                                // If the fallback returns null, the original failure is rethrown.
                                // An IOException from tryDecode replaces it.
                                throw t;
                            }
                        }

                        return null;
                    }
                }).execute();
    }

    /**
     * Scales up/down the image by particular algorithm and uses particular
     * decoder. The decoder is selected by the filter.
     * 
     * @param file
     *            The file with image content
     * @param filter
     *            Criterion by which the 'proper' decoder can be selected
     * @param dw
     *            Max acceptable width of the decoded image
     * @param dh
     *            Max acceptable height of the decoded image
     * @return Scaled-down version of the image
     */
    BufferedImage decodeScaledWithFilter(final File file,
            final DecoderFilter filter, final int dw, final int dh) {
        return new SingleChainTask<BufferedImage>(
                new DecodeCallback<BufferedImage>() {
                    @Override
                    public BufferedImage apply(Decoder d)
                            throws Exception {
                        // Decoders the filter rejects return null and are skipped, so the filter
                        // alone picks the decoder. Its canDecodeFile is not consulted.
                        if (filter.accept(d)) {
                            try {
                                return d.decodeScaled(file, dw, dh);
                            } catch (Throwable t) {
                                if (d.supportsFormat("DICOM") && DecoderRegistry.fallbackDecoder != null) {
                                    BufferedImage result = DecoderRegistry.fallbackDecoder.tryDecode(file);
                                    if (result != null) {
                                        return result;
                                    }
                                }
                                throw t;
                            }
                            
                        }
                        return null;
                    }
                }).execute();
    }

    /**
     * 
     * Interface used for selection of adequate decoder plugin.
     * 
     */
    interface DecoderFilter {

        /**
         * Tests whether the decoder is acceptable for a given operation.
         * 
         * @param d
         *            Decoder plugin to test.
         * @return <code>true</code> if the decoder is acceptable,
         *         <code>false</code> otherwise.
         */
        boolean accept(Decoder d);
    }

    /**
     * Scales up/down the image by particular algorithm and uses particular
     * decoder. The reader is indicated by the file extension (format).
     * 
     * @param file
     *            The file with image content
     * @param ext
     *            The extension to indicate the decoder
     * @param dw
     *            Target width of image
     * @param dh
     *            Target height of image
     */
    public static BufferedImage decodeScaled(File file, String ext, int dw,
            int dh) {

        return instance.decodeScaledInChain(file, ext, dw, dh);
    }

    BufferedImage decodeScaledInChain(final File file, final String ext,
            final int dw, final int dh) {

        // The ImageIO decoder accepts every extension, so it is reached whenever no earlier
        // decoder claims ext.
        return decodeScaledWithFilter(file, new DecoderFilter() {
            @Override
            public boolean accept(Decoder d) {
                return d.supportsFormat(ext);
            }
        }, dw, dh);
    }

}
