package com.quatetix.mscope.imaging.decoding;

import viewer.display.Plugin;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * DecoderChain only calls a plugin's decoding methods after that plugin's own check passes.
 * supportsFormat gates the memory estimates and scaled decoding. canDecodeFile or canDecodeBytes
 * gates the dimension, subsampling and full decoding calls. A negative value from either memory
 * estimate cannot be told apart from "format not supported", because the chain uses -1 for that
 * and keeps the largest value. A decoder whose supportsFormat("DICOM") is true also decides
 * whether the chain's fallback decoder is tried. In that case, any Throwable from its decodeFile
 * or decodeScaled leads to DecoderRegistry.fallbackDecoder being asked for the same file.
 */
public interface Decoder extends Plugin {

    /**
     * Returns true if the format string is accepted. Format is implementation-defined
     * and should be available in documentation supplied with particular implementation.
     * @param format    Format string to check
     */
    boolean supportsFormat(String format);
    
    /**
     * Checks if the decoder can handle the image in the buffer. The method
     * takes significantly less time to run than the full decoding step.
     * However, very short input buffers will most likely result in false
     * negative responses.
     */
    boolean canDecodeBytes(byte[] data);
    
    /**
     * Checks if the decoder can handle the image in the file. See
     * {@link Decoder#canDecodeBytes(byte[])}. This method can give false
     * negative errors for very short files.
     */
    boolean canDecodeFile(File file) throws IOException;
    
    /**
     * Estimate how much memory (in bytes) will be required to decode the
     * image to full resolution. This value is an upper limit, use
     * {@link Decoder#estimateMemoryScaled(long, long, long, long)} to estimate memory required
     * to decode scaled version of the same image.
     */
    long estimateMemory(long width, long height);
    
    /**
     * Estimate how much memory (in bytes) will be required to hold a scaled
     * down version of the original image. The scaled version of the image
     * should have maximum dimension matching parameters after decoding is
     * complete. Aspect ratio does not have to be preserved.
     */
    long estimateMemoryScaled(long fullW, long fullH, long scaledW, long scaledH);
    
    /**
     * Decode the byte array to a buffered image. This call should be thread-safe
     * and side-effect free. Usually, a copy of the image is made in memory and
     * all changes to its internal representation preserve only locally.
     * 
     * Side effects usually include assigning of color profiles, invalidating the
     * references to the resulting images etc.
     */
    BufferedImage decodeBytes(byte[] buffer) throws IOException, DecodingException;
    
    /**
     * Same as {@link Decoder#decodeBytes(byte[])}, except the image is read
     * off the file given as a parameter. The same side-effects or lack thereof
     * should occur.
     */
     BufferedImage decodeFile(File file) throws IOException, DecodingException;
    
    /**
     * Decodes a scaled version of the image. See 
     * {@link Decoder#estimateMemoryScaled(long, long, long, long)}.
     * Usually, a resized copy of the image is made in memory and
     * all changes to its internal representation preserve only locally.
     * 
     * Side effects usually include assigning of color profiles, invalidating the
     * references to the resulting images etc.
     */
    BufferedImage decodeScaled(File file, int maxWidth, int maxHeight) throws IOException, DecodingException;
    
    /**
     * Reads the width and height of the image in given file.
     * Implementation is decoder-specific, but it should take
     * significantly less time than actual decoding and
     * may involve parsing a metadata header.
     */
    Dimension readDimensions(File file) throws IOException, DecodingException;
    
    /**
     * Calculate the subsampling factor to read the image from the file with given dimensions
     * so that the source image is scaled down to match the bounding area dimensions.
     */
    Subsampling computeSubsampling(File file, int realWidth, int realHeight, int boundW, int boundH)
            throws IOException, DecodingException; 
    
    /**
     * Returns a human-readable name for this decoder implementation.
     * This method is not intended for programmatic interaction, but
     * is used for putting particular decoder in the logs.
     */
    String getDescription();
 
}
