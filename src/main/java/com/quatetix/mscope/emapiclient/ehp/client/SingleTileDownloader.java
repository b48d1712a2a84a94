package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.ActionExecutor;
import viewer.display.ExecutableSubmitter;
import viewer.display.ExhaustiveBatchDownload;
import viewer.display.ImageResult;
import viewer.display.Source;
import viewer.display.TilePosition;

import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.common.execution.Executable;
import com.quatetix.mscope.common.execution.ExecutableListener;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.sets.TileSet2;
import com.quatetix.mscope.imaging.tile.sets.TileSubset;

import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Implementation of a tile downloader that requests each tile from an EHP server
 * with its own URL.
 */
class SingleTileDownloader extends ExhaustiveBatchDownload<TileTag, DownloadedTileTag> implements TileDownloader {
    private final TileCache<TileIndex, Tile> cache;
    private final ExecutableClient executableClient;
    private final TileDownloadProgressTracker progressTracker = new TileDownloadProgressTracker();

    /**
     * Construct downloader.
     *
     * @param baseTileUrl          base URL of target EHP server
     * @param cache                tile cache to use for inserting downloaded tiles
     * @param requirementFilter    used to prioritize possible tile downloads
     * @param failureHandler       handler attached to every download executable
     * @param streamExecutor       the executor to use for streaming data
     * @param callbackExecutor the executor to use for listener callback
     */
    public SingleTileDownloader(
            URL baseTileUrl,
            TileCache<TileIndex, Tile> cache,
            TileRequirementFilter requirementFilter,
            FailureHandler failureHandler,
            ActionExecutor streamExecutor,
            ActionExecutor callbackExecutor
    ) {
        // Each tile keeps HIGH priority only while the requirement filter still needs it;
        // otherwise it becomes OBSOLETE. A null source is always OBSOLETE.
        super(new TileTaggedURLProvider(baseTileUrl), new SingleTileDownloadParser(), new TilePriorityProvider<TileTag>(requirementFilter) {
            @Override
            public Executable.Priority priorityOfRequest(Source<TileTag> source) {
                if (source == null) {
                    return Executable.Priority.OBSOLETE;
                }
                return this.requirementFilter.isRequired(source.getKey()) ? Executable.Priority.HIGH_PRIORITY : Executable.Priority.OBSOLETE;
            }
        }, streamExecutor, callbackExecutor);
        this.cache = cache;
        // The result handler is built without the tracker, so a tile is released only by
        // ProgressTrackingObserver when its executable finishes.
        this.executableClient = new ExecutableClient(progressTracker, new TileExecutableResultHandler(cache), failureHandler);
    }

    /**
     * submit the given batch of tileset(s) for download,
     * after removing tiles already cached or otherwise in progress.
     *
     * @param innerTiles      tiles collected first
     * @param outerTiles      tiles collected after innerTiles, unless it is the same set
     * @param slideDimensions not used by this downloader
     */
    @Override
    public void download(TileSet2 innerTiles, TileSet2 outerTiles, TilePosition slideDimensions) {
        // Insertion order puts inner tiles first, in spiral order. Tiles present in both sets are
        // kept once.
        LinkedHashSet<TileTag> urls = new LinkedHashSet<TileTag>();

        // Collect the uncached and not in-progress tiles
        collectTiles(innerTiles, urls);

        // Reference comparison: the same set passed twice is scanned once.
        if (outerTiles != innerTiles) {
            collectTiles(outerTiles, urls);
        }

        // Submits one executable per tag, each with its own URL.
        super.submitEach(urls, executableClient);
    }


    // Collect the tiles not in cache and not in progress, and mark them
    private void collectTiles(TileSet2 tileSet, Set<TileTag> tileTags) {

        for (TileSubset tileSubset : tileSet.getTileSets()) {
            for (TileIndex x : tileSubset.spiralOrder()) {
                if (!cache.contains(x) && !progressTracker.isInProgress(x)) {
                    // Marked during collection, so the outer-set scan and later download calls
                    // skip this tile until its executable is done.
                    progressTracker.markInProgress(x);
                    tileTags.add(new TileTag(x, tileSubset.getSlide()));
                }
            }
        }
    }

    /**
     * Used when submitting each URL for tile download.
     */
    private static class ExecutableClient implements ExecutableSubmitter<TileTag, DownloadedTileTag> {
        /**
         * One instance is shared by every submitted tile executable.
         */
        private final TileExecutableResultHandler resultHandler;
        private final TileDownloadProgressTracker progressTracker;
        private final FailureHandler failureHandler;

        private ExecutableClient(
                TileDownloadProgressTracker progressTracker,
                TileExecutableResultHandler resultHandler,
                FailureHandler failureHandler
        ) {
            this.progressTracker = progressTracker;
            this.resultHandler = resultHandler;
            this.failureHandler = failureHandler;
        }

        @Override
        public void submit(
                TileTag element,
                ProcessExecutable<? extends ImageResult<DownloadedTileTag>> executable
        ) {
            executable.addResultSink(resultHandler);
            executable.addFailureHandler(failureHandler);
            // Each executable gets its own observer, bound to its tile.
            executable.addListener(new ProgressTrackingObserver(element.getTileId(), progressTracker));
        }
    }

    /**
     * Executable observer which updates progress info on tile download completion.
     */
    private static class ProgressTrackingObserver implements ExecutableListener {
        private final TileIndex tileId;
        private final TileDownloadProgressTracker progressTracker;

        private ProgressTrackingObserver(
                TileIndex tileId,
                TileDownloadProgressTracker pc
        ) {
            this.tileId = tileId;
            this.progressTracker = pc;
        }

        @Override
        public void onStateChanged(ProcessExecutable executable, ProcessExecutable.State newState) {
            // isDone also holds after failure, so a failed tile becomes eligible for download
            // again.
            if (executable.isDone()) {
                progressTracker.markDone(tileId);
                // Detaching after the first terminal state keeps markDone from running more than
                // once per executable.
                executable.removeListener(this);
            }
        }
    }
}
