/*
 * Converts a raw response into a DecodedImage by running its bytes through DecoderChain.
 */
package viewer.display;

import java.awt.image.BufferedImage;

import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.imaging.decoding.DecoderChain;

import org.apache.log4j.Logger;

public class ImageDecoder<T> implements
        ResultConverter<RawResponse<T>, DecodedImage<T>> {

    private static final Logger LOG = Logger.getLogger(ImageDecoder.class);

    @Override
    public DecodedImage<T> convert(RawResponse<T> input) throws Exception {
        if (input == null) {
            // Null input gives null output, which ImageCallbackAdapter then drops.
            return null;
        }
        BufferedImage img = null;
        byte[] bytes = input.getBytes();
        // A null or empty body still yields a result that carries the key with a null image, so
        // the callback still fires for that key.
        if (bytes != null && bytes.length > 0) {
            img = DecoderChain.decodeBytes(bytes);
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Could not decode image, input contained no image data");
        }

        return new DecodedImage<T>(img, input.getKey());
    }
}
