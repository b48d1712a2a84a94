/*
 * Turns a whole-stream parser into a ResultConverter. convert downloads the source URL, then hands
 * the full stream, the headers and the source key to the parser and returns what it produced; a
 * ParserException becomes a DownloadException of type RESPONSE_HANDLING_ERROR.
 */
package com.quatetix.mscope.imaging.download.exhaustive;

import viewer.display.Callback2;
import viewer.display.Downloader;
import viewer.display.HeaderSource;
import viewer.display.ResultHolder;
import viewer.display.Source;
import viewer.display.StreamReader;

import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.common.http.DownloadException;

import java.io.IOException;
import java.io.InputStream;

class ExhaustiveParserAdapter<T, IR> implements ResultConverter<Source<T>, IR> {

    private final ExhaustiveDownloadParser<T, IR> parser;

    public ExhaustiveParserAdapter(ExhaustiveDownloadParser<T, IR> parser) {
        this.parser = parser;
    }

    @Override
    public final IR convert(Source<T> source) throws DownloadException {
        // The holder carries the parsed value out of the anonymous reader, which cannot assign a
        // local variable of the enclosing method.
        final ResultHolder<IR> result = new ResultHolder<>();

        Downloader.download(source.getUrl(), new StreamReader() {
            @Override
            public void read(InputStream stream, HeaderSource meta, Callback2 close)
                    throws IOException, DownloadException {
                try {
                    result.set(parser.parse(stream, meta, source.getKey()));
                    // close runs only after a successful parse; when parse throws, the exception
                    // leaves before this call.
                    close.run();
                } catch (ExhaustiveDownloadParser.ParserException e) {
                    throw new DownloadException(e, DownloadException.Type.RESPONSE_HANDLING_ERROR);
                }
            }
        });

        return result.get();
    }
}
