/*
 * Holds the tile tags chosen for one batch download and the viewer position they were chosen for.
 * MultiTileDownloader compares each new request with the pending one through equals and submits
 * only when they differ. Its priority provider marks any request that no longer equals the pending
 * one as obsolete, so equality decides both whether a request is submitted and whether it is
 * dropped.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.TilePosition;

import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.ObjectUtils;

import java.util.Set;

/**
 * A request for a batch of tiles together with the position it was made for.
 */
class MultiTileRequest {
    /**
     * The downloader passes a LinkedHashSet here, so iteration keeps the order in which tiles were
     * collected.
     */
    private final Set<TileTag> tileTags;
    private final TilePosition requestedPosition;

    public MultiTileRequest(Set<TileTag> tileTags, TilePosition requestPosition) {
        this.tileTags = tileTags;
        this.requestedPosition = requestPosition;
    }

    public Iterable<TileTag> getTileTags() {
        return tileTags;
    }

    /**
     * True when every candidate tile was already cached or in progress; the downloader still
     * builds such requests.
     */
    public boolean isEmpty() {
        return tileTags.isEmpty();
    }

    /**
     * Return the position the tiles were requested for.
     */
    public TilePosition getRequestedPosition() {
        return requestedPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiTileRequest that = (MultiTileRequest) o;

        final TilePosition rp = this.requestedPosition;
        final TilePosition thatRp = that.getRequestedPosition();

        // If exactly one position is null the requests differ; if both are null, the tile tags are
        // not compared at all.
        if (rp == null || thatRp == null) {
            if (rp != thatRp) {
                return false;
            }
        } else {
            // Only the inner area and the layout are compared, so two positions that differ only
            // in outer area count as equal. The inner area must be non-null here, while the layout
            // may be null.
            if(!rp.getInnerArea().equals(thatRp.getInnerArea())
                    || !ObjectUtils.equalsSafe(rp.getLayout(), thatRp.getLayout())) {
                return false;
            }

            if (!ObjectUtils.equalsSafe(this.tileTags, that.tileTags)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination of the tag set's hash and the position's hash, with 0 used
        // for a null field.
        int result = tileTags != null ? tileTags.hashCode() : 0;
        result = 31 * result + (requestedPosition != null ? requestedPosition.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MultiTileRequest{");
        sb.append("tileTags: ").append(CollectionUtils.join(tileTags, ", "));
        sb.append(", requestedPosition: ").append(requestedPosition.getInnerArea())
                .append(" / ").append(requestedPosition.getOuterArea());
        sb.append('}');
        return sb.toString();
    }
}
