/*
 * Adapts an incremental parser to a StreamingTask. stream downloads the source URL, gets a part
 * parser over the response stream and the source key, and pushes each part to the sink as soon as
 * it is parsed. The chunkSize chosen at construction only decides which TimeoutSetting the
 * download uses, and parser failures surface as DownloadException of type RESPONSE_HANDLING_ERROR.
 */
package com.quatetix.mscope.imaging.download.incremental;

import viewer.display.Callback2;
import viewer.display.Downloader;
import viewer.display.HeaderSource;
import viewer.display.TimeoutSetting;
import viewer.display.Source;
import viewer.display.StreamReader;

import com.quatetix.mscope.common.execution.ResultSink;
import com.quatetix.mscope.common.execution.StreamingTask;
import com.quatetix.mscope.common.http.DownloadException;

import java.io.IOException;
import java.io.InputStream;

class IncrementalParserAdapter<T, IR> implements StreamingTask<Source<T>, IR> {

    private final IncrementalStreamParser<T, IR> parser;
    /**
     * A negative value means unset; the single-argument constructor stores -1.
     */
    private final int chunkSize;

    IncrementalParserAdapter(IncrementalStreamParser<T, IR> parser) {
        this(parser, -1);
    }

    IncrementalParserAdapter(IncrementalStreamParser<T, IR> parser, int chunkSize) {
        this.parser = parser;
        this.chunkSize = chunkSize;
    }

    @Override
    public void stream(final Source<T> source, final ResultSink<IR> sink) throws DownloadException {
        TimeoutSetting requestTimeout;
        // Zero or more is passed straight to TimeoutSetting, e.g. 0 gives new TimeoutSetting(0),
        // while -1 falls back to TimeoutSetting.DEFAULT.
        if (chunkSize >= 0) {
            requestTimeout = new TimeoutSetting(chunkSize);
        } else {
            requestTimeout = TimeoutSetting.DEFAULT;
        }

        Downloader.downloadWith(source.getUrl(), new StreamReader() {

            @Override
            public void read(InputStream stream, HeaderSource meta, Callback2 close)
                    throws IOException, DownloadException {
                // This local shadows the parser field, so the field has to be reached through
                // IncrementalParserAdapter.this.
                IncrementalStreamParser.PartParser<IR> parser = IncrementalParserAdapter.this.parser.createPartParser(stream, source.getKey());
                try {
                    IR part = parser.parse();
                    // A null part ends the loop; if the first parse already returns null, the sink
                    // receives nothing and close is never run here.
                    while (part != null) {
                        sink.onResult(part);
                        close.run();
                        part = parser.parse();
                    }
                } catch (IncrementalStreamParser.ParserException e) {
                    throw new DownloadException(e, DownloadException.Type.RESPONSE_HANDLING_ERROR);
                }
            }
        }, requestTimeout);
    }
}
