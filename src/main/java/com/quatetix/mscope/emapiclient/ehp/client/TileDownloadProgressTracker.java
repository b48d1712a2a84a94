package com.quatetix.mscope.emapiclient.ehp.client;

import com.quatetix.mscope.imaging.tile.TileIndex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the tiles being downloaded, so that a tile is not requested again while it is on its way.
 * Thread-safe: the download threads mark the tiles done.
 */
class TileDownloadProgressTracker {

    private final Set<TileIndex> inProgress = Collections.synchronizedSet(new HashSet<TileIndex>());

    public boolean isInProgress(TileIndex tile) {
        return inProgress.contains(tile);
    }

    public void markInProgress(TileIndex tile) {
        inProgress.add(tile);
    }

    public void markDone(TileIndex tile) {
        inProgress.remove(tile);
    }
}
