package com.quatetix.mscope.imaging.decoding;

import com.quatetix.mscope.imaging.decoding.kakadu.KakaduDecodingPlugin;

import java.util.HashSet;
import java.util.Set;

/**
 * Decoder discovery and registration service.
 */
public class DecoderRegistry {
    
    /**
     * This flag is set only after the Kakadu plugin was added to the chain. A failed attempt
     * leaves it false, so registerKakadu can be retried.
     */
    private static boolean initialized = false;
    
    private static Set<Decoder> decoders = new HashSet<Decoder>();
    
    /* The default decoder - uses ImageIO decoding facility */
    private static Decoder defaultDecoder = new ImageIODecoder();
    
    /**
     * Fallback decoder, which receives the file as input for decoding.
     * Used for DICOM images when the decoder supporting DICOM fails.
     */
    static FallbackDecoder fallbackDecoder = null;

    /**
     * Sets the fallback decoder, which takes the file to decode.
     * 
     * @param decoder
     *            Decoder to set as fallback(optional)
     */
    public static void setFallbackDecoder(FallbackDecoder decoder) {
        // Passing null turns off the DICOM fallback in DecoderChain.
        DecoderRegistry.fallbackDecoder = decoder;
    }    
    
    public static Decoder getDecoder() {
        return defaultDecoder;
    }
    
   
    /**
     * Utility method. Registers standard kakadu decoder to the decoding chain.
     * Does nothing if already registered; throws exception if the Kakadu
     * libraries cannot be initiated.
     */

    public static void registerKakadu() throws DecodingPluginCreationException {
        if (initialized) return;
        
        /* Standard Kakadu - based JPEG2000 decoder */
        try {
            // Any Exception from plugin construction is wrapped in
            // DecodingPluginCreationException, and nothing is added to the chain.
            DecoderChain.registerDecoder(new KakaduDecodingPlugin());
        } catch (Exception e) {
        	throw new DecodingPluginCreationException("Kakadu libraries could not be initiated", e);
        }
        
        initialized = true;
    }
}
