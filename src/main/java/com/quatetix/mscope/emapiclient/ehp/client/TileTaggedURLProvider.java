package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.SimpleSource;
import viewer.display.Source;
import viewer.display.SourceResolver;

import com.quatetix.mscope.common.http.UrlParams;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.net.URL;

/**
 * Resolves {@link com.quatetix.mscope.emapiclient.ehp.client.TileTag}s against a base target URL.
 * <p/>
 * Its responsibility is to calculate a URL from a {@link com.quatetix.mscope.emapiclient.ehp.client.TileTag}, given
 * the base tile source URL and the tile specified by the tile tag.
 */
class TileTaggedURLProvider implements SourceResolver<TileTag> {
    private final URL baseUrl;

    public TileTaggedURLProvider(URL baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public Source<TileTag> resolve(TileTag tTileTileRequest) {
        final TileIndex tile = tTileTileRequest.getTileId();
        // Every tile gets its own URL with five named parameters. Unlike the multi-tile resolver,
        // this never returns null.
        final URL builtURL = UrlParams.appendNamedValues(
                baseUrl,
                new ImmutableNameValuePair("image", String.valueOf(tile.getLayerKey().getImageId())),
                new ImmutableNameValuePair("layer", String.valueOf(tile.getLayerKey().getLayerId())),
                new ImmutableNameValuePair("zlevel", String.valueOf(tile.getLayerKey().getZLevelId())),
                new ImmutableNameValuePair("x", String.valueOf(tile.getX())),
                new ImmutableNameValuePair("y", String.valueOf(tile.getY()))
        );
        return new SimpleSource<TileTag>(tTileTileRequest, builtURL);
    }
}
