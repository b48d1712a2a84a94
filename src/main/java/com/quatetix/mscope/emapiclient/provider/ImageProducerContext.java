package com.quatetix.mscope.emapiclient.provider;

import viewer.display.ActionExecutor;
import viewer.display.DisplayRequest;
import viewer.display.Holder;
import viewer.display.TaskQueue;
import viewer.display.TileHandle;

/**
 * What an image producer runs on: its own task queue, the shared executors of the downloads, the tiles of its
 * media taken from the shared tile store, the threshold value of its view and the switches of its production.
 */
public interface ImageProducerContext {

    /**
     * The switches of a production.
     */
    enum Flag {
        /** Tiles are downloaded one by one, each request on a thread of its own, instead of many per request. */
        MULTI_THREADED_DOWNLOAD,
        /** The tiles around the visible area are fetched too, so that panning and zooming out go on smoothly. */
        CONTINUOUS_PRODUCTION,
        /** One complete image is produced (an export), instead of a stream of images that fill in. */
        ONE_SHOT_PRODUCTION
    }

    /**
     * @return a task queue of the producer's own; the producer shuts it down when destroyed
     */
    TaskQueue getTaskQueue();

    /**
     * @return the executor of the downloads (streaming IO)
     */
    ActionExecutor getPrimaryExecutor();

    /**
     * @return the executor that tells the download listeners
     */
    ActionExecutor getSecondaryExecutor();

    /**
     * @return the value shared by the producers of a view, read when a production is planned
     */
    Holder<Long> getSharedCounter();

    /**
     * @return whether the switch is on for this production
     */
    boolean isEnabled(Flag flag);

    /**
     * Takes the tiles of the media from the shared tile store; give them back with {@link #releaseTileHandle}.
     */
    TileHandle createTileHandle(DisplayRequest media);

    /**
     * Gives back tiles taken with {@link #createTileHandle}.
     */
    void releaseTileHandle(TileHandle tiles);
}
