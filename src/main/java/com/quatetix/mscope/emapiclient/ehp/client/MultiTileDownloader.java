package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.ActionExecutor;
import viewer.display.ExecutableSubmitter;
import viewer.display.ImageResult;
import viewer.display.IncrementalBatchDownload;
import viewer.display.PendingRequests;
import viewer.display.PendingRequestSet;
import viewer.display.RawResponse;
import viewer.display.ResultCache;
import viewer.display.Source;
import viewer.display.SourceResolver;
import viewer.display.TilePosition;

import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.ExecutableListener;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;
import com.quatetix.mscope.imaging.tile.sets.TileSubset;

import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Implements tile downloading using the "multi tile" EHP servlet, in which
 * clients submit a list of tiles with a single request.
 */
class MultiTileDownloader implements TileDownloader {
    /**
     * Issues the batched requests; its priority provider compares each request against the one
     * held in pendingRequests.
     */
    private final DownloadDelegate delegate;
    private final TileCache<TileIndex, Tile> cache;
    private final ExecutableSubmitter<MultiTileRequest, DownloadedTileTag> executableClient;
    private final TileDownloadProgressTracker progressTracker = new TileDownloadProgressTracker();
    /**
     * Holds the most recent request submitted. Any in-flight request that no longer equals it is
     * treated as obsolete.
     */
    private final PendingRequests<MultiTileRequest> pendingRequests = new PendingRequestSet<MultiTileRequest>();

    /**
     * @param baseURL base "multi tile" servlet URL
     * @param cache the tile cache to store downloaded tiles into
     * @param requirementFilter the filter that determines which tiles are high priority
     * @param failureHandler handler attached to every download executable
     * @param streamExecutor the executor for streaming IO operations
     * @param downloadListenerExecutor the executor for listener callback
     */
    public MultiTileDownloader(
            URL baseURL,
            TileCache<TileIndex, Tile> cache,
            TileRequirementFilter requirementFilter,
            FailureHandler failureHandler,
            ActionExecutor streamExecutor,
            ActionExecutor downloadListenerExecutor
    ) {
        final MultiTileDownloadParser multiTileDownloadParser = new MultiTileDownloadParser(
                pendingRequests,
                progressTracker
        );
        // The delegate resolves, parses and prioritises requests. Parsing and priority both read
        // pendingRequests, so they must be built after that field exists.
        this.delegate = new DownloadDelegate(
                new MultiTileTaggedURLProvider(baseURL),
                multiTileDownloadParser,
                new TilePriorityProvider<MultiTileRequest>(requirementFilter) {
                    @Override
                    public Executable.Priority priorityOfRequest(Source<MultiTileRequest> multiTileTileRequestSource) {
                        // Only the request equal to the current pending one keeps default
                        // priority. Submitting a newer request demotes every earlier one to
                        // OBSOLETE.
                        return ObjectUtils.equalsSafe(
                                multiTileTileRequestSource.getKey(), pendingRequests.get()
                        ) ? Executable.Priority.DEFAULT_PRIORITY
                                : Executable.Priority.OBSOLETE;
                    }
                },
                streamExecutor,
                downloadListenerExecutor
        );
        this.cache = cache;

        // Attaches result handling, failure handling and progress cleanup to each submitted executable
        executableClient = new ExecutableSubmitter<MultiTileRequest, DownloadedTileTag>() {
            @Override
            public void submit(final MultiTileRequest request, ProcessExecutable<? extends ImageResult<DownloadedTileTag>> executable) {
                // This handler has the tracker, so each tile is marked done as soon as its image
                // is cached, before the whole batch finishes.
                executable.addResultSink(new TileExecutableResultHandler(cache, progressTracker));
                executable.addFailureHandler(failureHandler);
                executable.addListener(new ExecutableListener() {
                    @Override
                    public void onStateChanged(ProcessExecutable proc, ProcessExecutable.State state) {
                        // isDone covers both completion and failure. Every tile of the batch is
                        // released, so a later download call can collect any that are still
                        // uncached.
                        boolean lastState = proc.isDone();
                        if (lastState) {
                            // remove tiles from in-progress list on completion/failure of the multi-tile request.
                            for (TileTag i: request.getTileTags()) {
                                progressTracker.markDone(i.getTileId());
                            }
                        }
                    }
                });
            }
        };
    }


    @Override
    public void download(TileSet2 innerTiles, TileSet2 outerTiles, TilePosition position) {
        // The LinkedHashSet keeps inner tiles first, in spiral order, and drops tiles that appear
        // in both sets.
        LinkedHashSet<TileTag> urls = new LinkedHashSet<TileTag>();

        // Collect the uncached and not in-progress tiles
        collectTiles(innerTiles, urls);

        // Reference comparison: when the same set is passed for both, it is scanned once.
        if (outerTiles != innerTiles) {
            collectTiles(outerTiles, urls);
        }

        // Construct a multi tile request object and submit
        MultiTileRequest request = new MultiTileRequest(urls,position);

        // The compare and the set happen under one lock, so a request equal to the pending one is
        // never submitted twice.
        synchronized (pendingRequests) {
            if (!ObjectUtils.equalsSafe(request, pendingRequests.get())) {
                // Set before submitting so the priority provider already sees this request as
                // current.
                pendingRequests.set(request);
                delegate.executeRequest(request, executableClient);
            }
        }
    }



    // Collect the tiles that are neither cached nor in progress
    private void collectTiles(TileSet2 tileSets, Set<TileTag> urls) {

        for (TileSubset tileSubset : tileSets.getTileSets()) {
            // Insertion order follows spiralOrder, and that order becomes the order of tiles in
            // the request URL.
            for (TileIndex tileIndex : tileSubset.spiralOrder()) {
                if (!cache.contains(tileIndex) && !progressTracker.isInProgress(tileIndex)) {
                    urls.add(new TileTag(tileIndex, tileSubset.getSlide()));
                }
            }
        }
    }

    /**
     * Our agent for submitting multi-tile requests.
     */
    private static class DownloadDelegate extends IncrementalBatchDownload<MultiTileRequest, DownloadedTileTag> {
        /**
         * Exposes the superclass's submitOne for single multi-tile requests.
         */
        private DownloadDelegate(
                SourceResolver<MultiTileRequest> URLProvider,
                IncrementalStreamParser<MultiTileRequest, RawResponse<DownloadedTileTag>> parser,
                ResultCache<Source<MultiTileRequest>, RawResponse<DownloadedTileTag>> cacheController,
                ActionExecutor streamExecutor, ActionExecutor downloadListenerExecutor
        ) {
            super(URLProvider, parser, cacheController,streamExecutor, downloadListenerExecutor);
        }

        public void executeRequest(MultiTileRequest request, ExecutableSubmitter<MultiTileRequest, DownloadedTileTag> client) {
            super.submitOne(request, client);
        }
    }
}
