package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.HeaderSource;
import viewer.display.RawResponse;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.imaging.download.exhaustive.ExhaustiveDownloadParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser that reads the tile data and the absX/absY HTTP headers returned for
 * each tile and saves the values in a {@link com.quatetix.mscope.emapiclient.ehp.client.DownloadedTileTag}.
 */
class SingleTileDownloadParser implements ExhaustiveDownloadParser<TileTag, RawResponse<DownloadedTileTag>> {
    @Override
    public RawResponse<DownloadedTileTag> parse(
            InputStream inputStream, HeaderSource headerSource,
            TileTag requestTag
    ) throws IOException {
        // The server reports absolute placement per tile in these headers.
        final String absXStr = headerSource.getHeader("absX");
        final String absYStr = headerSource.getHeader("absY");

        // parse absX/absY headers, -1 when missing
        final int absX = (!TextUtils.isEmpty(absXStr)) ? Integer.valueOf(absXStr) : -1;
        final int absY = (!TextUtils.isEmpty(absYStr)) ? Integer.valueOf(absYStr) : -1;

        // compose new DownloadedTileTag, incorporate absX/absY
        final byte[] data = IoUtils.toByteArray(inputStream);
        final DownloadedTileTag responseTag = new DownloadedTileTag(absX, absY, requestTag);
        return new RawResponse<DownloadedTileTag>(data, responseTag);
    }
}
