package com.quatetix.mscope.imaging.download.incremental;

import java.io.InputStream;

/**
 * Splits a streamed response into parts while it is being downloaded, so that each part can be handed on as soon as
 * it has arrived (e.g. the tiles of a multi-tile response).
 *
 * @param <T> the request the response belongs to
 * @param <IR> the parsed part
 */
public interface IncrementalStreamParser<T, IR> {

    /**
     * Creates the parser of one response.
     *
     * @param response the response body, read as it arrives
     * @param request the request the response answers
     */
    PartParser<IR> createPartParser(InputStream response, T request);

    /**
     * Reads the parts of one response, one at a time.
     */
    interface PartParser<IR> {

        /**
         * Reads the next part.
         *
         * @return the next part, or {@code null} when the response holds no more parts
         */
        IR parse() throws ParserException;
    }

    /**
     * The response could not be split into parts.
     */
    class ParserException extends Exception {

        private static final long serialVersionUID = 1L;

        public ParserException(String message) {
            super(message);
        }

        public ParserException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
