package com.quatetix.mscope.imaging.download.incremental;

import viewer.display.ActionExecutor;
import viewer.display.BaseIncrementalTask;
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
public class IncrementalDownloadTask<T, IR, R> extends BaseIncrementalTask<Source<T>, IR, R>
        implements DownloadResult<R> {

    /**
     * Wraps the parser in an IncrementalParserAdapter with the default timeout, so parts reach the
     * task as they are parsed. The base class takes the cache before the executor, unlike this
     * constructor.
     */
    public IncrementalDownloadTask(Source<T> key, ResultConverter<IR, R> decoder,
            IncrementalStreamParser<T, IR> resultExtractor, ActionExecutor executor,
            ResultCache<Source<T>, IR> cache) {
        super(key, new IncrementalParserAdapter<>(resultExtractor), decoder, cache, executor);
    }
}
