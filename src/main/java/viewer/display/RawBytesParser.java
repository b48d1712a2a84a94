package viewer.display;

import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.imaging.download.exhaustive.ExhaustiveDownloadParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the whole input stream into a raw response that can then be used for
 * other processing.
 */
public class RawBytesParser<T> implements
        ExhaustiveDownloadParser<T, RawResponse<T>> {

    /**
     * Buffers the whole stream in memory. Headers are not consulted, and the source becomes the
     * response key.
     */
    public RawResponse<T> parseRaw(InputStream in, HeaderSource headers,
            T source) throws IOException {
        byte[] input = IoUtils.toByteArray(in);
        return new RawResponse<T>(input, source);
    }

    @Override
    public RawResponse<T> parse(InputStream in, HeaderSource headers, T source)
            throws IOException, ParserException {
        return parseRaw(in, headers, source);
    }

}
