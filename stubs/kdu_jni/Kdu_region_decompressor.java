// Stand-in for Kakadu's JNI binding (a proprietary native library), which no registry serves: only the members that mScope calls.
package kdu_jni;

/**
 * Stand-in for Kakadu's {@code kdu_jni.Kdu_region_decompressor}: only the members mScope calls.
 * Decodes a region of a code-stream into a pixel buffer; every call is native and fails with a KduException here.
 */
public class Kdu_region_decompressor {

    public boolean Start(Kdu_codestream codestream, Kdu_channel_mapping mapping, int singleComponent,
            int discardLevels, int maxLayers, Kdu_dims region, Kdu_coords expandNumerator,
            Kdu_coords expandDenominator, boolean precise) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public boolean Process(int[] buffer, Kdu_coords bufferOrigin, int rowGap, int suggestedIncrement,
            int maxRegionPixels, Kdu_dims incompleteRegion, Kdu_dims newRegion) throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }

    public boolean Finish() throws KduException {
        throw new KduException(KakaduNativeLibraryLoader.NOT_AVAILABLE);
    }
}
