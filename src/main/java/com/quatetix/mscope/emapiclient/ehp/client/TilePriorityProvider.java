package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.RawResponse;
import viewer.display.ResultCache;
import viewer.display.Source;

import com.quatetix.mscope.common.execution.Executable;

/**
 * Assigns download priorities to tile requests and downloaded tile data.
 */
class TilePriorityProvider<T> implements ResultCache {
    protected final TileRequirementFilter requirementFilter;

    /**
     * @param requirementFilter filter object used to determine priority of a tile
     */
    public TilePriorityProvider(TileRequirementFilter requirementFilter) {
        this.requirementFilter = requirementFilter;
    }

    /**
     * Determine priority for data returned in response to a tile download request.
     */
    public Executable.Priority priorityOfTile(RawResponse<DownloadedTileTag> response) {
        if (response == null) {
            return Executable.Priority.OBSOLETE;
        }
        // Unrequired responses are demoted to LOW rather than OBSOLETE, so data already downloaded
        // is still delivered.
        return requirementFilter.isRequired(response.getKey()) ? Executable.Priority.HIGH_PRIORITY : Executable.Priority.LOW_PRIORITY;
    }

    public Executable.Priority priorityOfRequest(Source<T> request) {
        // Default policy: a resolved request gets DEFAULT_PRIORITY, and only a null source, such
        // as an empty multi-tile request, is OBSOLETE.
        return request != null ? Executable.Priority.DEFAULT_PRIORITY : Executable.Priority.OBSOLETE;
    }

    @Override
    public Executable.Priority priorityOfResponse(Object res) {
        // The raw ResultCache interface passes Object, so these unchecked casts assume the caller
        // supplies the matching types.
        return priorityOfTile((RawResponse<DownloadedTileTag>) res);
    }

    @Override
    public Executable.Priority priorityOf(Object request) {
        return priorityOfRequest((Source<T>) request);
    }
}
