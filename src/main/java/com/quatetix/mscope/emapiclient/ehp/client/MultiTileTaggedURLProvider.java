/*
 * Turns one multi-tile request into a single URL whose "tiles" parameter lists every tile in
 * request order. A tile whose image, layer and z-level differ from the previous tile's is written
 * in full as image:layer:zlevel:x:y. A tile in the same layer as the one before it is written only
 * as x:y, with an unchanged coordinate left blank. A request with no tiles resolves to null.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.SimpleSource;
import viewer.display.Source;
import viewer.display.SourceResolver;

import com.quatetix.mscope.common.http.UrlParams;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.net.URL;

/**
 * Resolves {@link com.quatetix.mscope.emapiclient.ehp.client.MultiTileRequest}s against a base target URL.
 * Its responsibility is to calculate a URL from a {@link com.quatetix.mscope.emapiclient.ehp.client.MultiTileRequest},
 * listing all of its tiles in a single "tiles" parameter.
 */
class MultiTileTaggedURLProvider implements SourceResolver<MultiTileRequest> {
    private final URL baseUrl;

    public MultiTileTaggedURLProvider(URL baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public Source<MultiTileRequest> resolve(MultiTileRequest multiTileTileRequest) {
        final StringBuilder urlBuilder = new StringBuilder();
        // The -1 starting values make the first tile take the full form, unless its image, layer
        // and z-level are all -1.
        int lastImageId = -1, lastLayerId = -1, lastExpoId = -1, lastAbsX = -1, lastAbsY = -1;

        for (TileTag tileTag : multiTileTileRequest.getTileTags()) {
            final TileIndex tile = tileTag.getTileId();

            final TileLayerKey segmentId = tile.getLayerKey();
            final int absX = tile.getX(), absY = tile.getY();

            // Tiles of the same layer as the previous one only list the coordinates that changed
            if (segmentId.getImageId() == lastImageId && segmentId.getLayerId() == lastLayerId
                    && segmentId.getZLevelId() == lastExpoId) {
                // Example: tiles (5,2,0,x3,y7), (5,2,0,x4,y7) and (5,2,0,x4,y8) give "5:2:0:3:7,"
                // then "4:," then ":8,". Each entry keeps its trailing comma, including the last.
                urlBuilder.append((absX != lastAbsX) ? absX : "").append(":")
                        .append((absY != lastAbsY) ? absY : "").append(",");
            } else {
                // On a layer change the new ids are remembered and both coordinates are written in
                // full, so a blank field can never refer to a tile from another layer.
                lastImageId = segmentId.getImageId();
                lastLayerId = segmentId.getLayerId();
                lastExpoId = segmentId.getZLevelId();

                urlBuilder.append(lastImageId).append(":")
                        .append(lastLayerId).append(":")
                        .append(lastExpoId).append(":")
                        .append(absX).append(":")
                        .append(absY).append(",");
            }

            // These are updated for every tile, so a blank coordinate always means the same value
            // as the tile immediately before it.
            lastAbsX = absX;
            lastAbsY = absY;
        }

        // An empty builder means the request had no tiles, and null is returned in place of a
        // Source.
        if (urlBuilder.length() > 0) {
            URL builtURL = UrlParams.appendNamedValues(baseUrl,
                    new ImmutableNameValuePair("tiles", urlBuilder.toString())
            );
            return new SimpleSource<MultiTileRequest>(multiTileTileRequest, builtURL);
        } else {
            return null;
        }
    }
}
