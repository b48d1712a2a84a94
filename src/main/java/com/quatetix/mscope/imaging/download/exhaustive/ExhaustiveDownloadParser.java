package com.quatetix.mscope.imaging.download.exhaustive;

import viewer.display.HeaderSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * A parser for data downloaded from imaging sources, which assumes that the result can only be
 * parsed once the entire request has been downloaded.
 * @param <T> the key type of the imaging request that is being parsed.
 * @param <P> the parsed type of the returned data.
 * @see com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser for more info on
 *      chunked parsing.
 */
public interface ExhaustiveDownloadParser<T, P> {

    /**
     * Parses the data from a downloaded stream.
     * @param stream the downloaded stream to parse.
     * @param meta the metadata contained within the download.
     * @param key the original key for the imaging request.
     * @return the parsed data.
     * @throws IOException when there is an error reading from the stream.
     * @throws ParserException is the data cannot be parsed correctly.
     */
    P parse(InputStream stream, HeaderSource meta, T key) throws IOException, ParserException;

    /**
     * An exception when an exhaustive parser encounters an error while parsing the result.
     */
    class ParserException extends Exception {}

}
