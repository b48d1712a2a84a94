package com.quatetix.mscope.imaging.download.exhaustive;

import viewer.display.ActionExecutor;
import viewer.display.BaseTask;
import viewer.display.ResultCache;
import viewer.display.Source;

import com.quatetix.mscope.common.execution.ResultConverter;
import com.quatetix.mscope.common.http.DownloadResult;

/**
 * A base task for imaging sources which business logic.  Holds a downloaded resource in memory as
 * well as a parse interface for it.
 * @param <T> the key type of this task.
 * @param <IR> the type of the intermediate result for this task.
 * @param <R> the type of the result of this task.
 */
public class ExhaustiveDownloadTask<T, IR, R> extends BaseTask<Source<T>, IR, R>
        implements DownloadResult<R> {

    /**
     * Wraps the parser in an ExhaustiveParserAdapter, so the whole response is read and parsed in
     * one step before the decoder turns the intermediate result into R.
     */
    public ExhaustiveDownloadTask(Source<T> key, ResultConverter<IR, R> decoder,
            ExhaustiveDownloadParser<T, IR> resultExtractor, ActionExecutor executor) {
        this(key, new ExhaustiveParserAdapter<>(resultExtractor), decoder, executor);
    }

    /**
     * Takes the download step directly, for intermediate results that are not produced by an
     * ExhaustiveDownloadParser.
     */
    public ExhaustiveDownloadTask(Source<T> key, ResultConverter<Source<T>, IR> downloader,
            ResultConverter<IR, R> decoder, ActionExecutor executor) {
        super(key, downloader, decoder, executor);
    }

    /**
     * Same as the parser constructor, but intermediate results go through the given cache.
     */
    public ExhaustiveDownloadTask(Source<T> key, ResultConverter<IR, R> decoder,
            ExhaustiveDownloadParser<T, IR> resultExtractor, ActionExecutor executor,
            ResultCache<Source<T>, IR> cache) {
        this(key, new ExhaustiveParserAdapter<>(resultExtractor), decoder, executor, cache);
    }

    public ExhaustiveDownloadTask(Source<T> key, ResultConverter<Source<T>, IR> downloader,
            ResultConverter<IR, R> decoder, ActionExecutor executor, ResultCache<Source<T>, IR> cache) {
        super(key, downloader, decoder, executor, cache);
    }
}
