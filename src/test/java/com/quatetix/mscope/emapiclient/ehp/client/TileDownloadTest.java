package com.quatetix.mscope.emapiclient.ehp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.common.cache.TileCache;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.emapiclient.provider.DataProvider;
import com.quatetix.mscope.emapiclient.provider.MediaMetadataTest;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.util.ImageSelection;

import standin.MediaServerStandIn;
import viewer.display.ActionExecutor;
import viewer.display.ExtendedSlideLevel;
import viewer.display.Holder;
import viewer.display.RequestedImagePositionImpl;
import viewer.display.SlideViewport;
import viewer.display.SlideZoomLevel;
import viewer.display.VirtualSlideFactory;

/**
 * The EHP tile clients against the media server stand-in: the slide model built from the served metadata plans the
 * tiles of a view (layer 0 is the full resolution, as the reader numbers its layers), and both the multi-tile stream
 * and the single-tile requests deliver them, decoded, placed and composed to the full tile size.
 */
class TileDownloadTest {

    private MediaServerStandIn server;

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void viewTilesAreDownloadedByStreamAndOneByOne(@TempDir Path dir) throws Exception {
        MediaMetadataTest.writeTiledPyramid(dir.resolve("slide.tif").toFile(), 700, 500);
        server = new MediaServerStandIn(0, dir.toFile());
        URL media = new URL(server.getUrl() + "/mediaapi/jdgshttp?mediaId=slide.tif");
        ExtendedSlideLevel slide = VirtualSlideFactory.create(DataProvider.NONE.readMetadata(media).getPhysicalSlide());
        SlideViewport full = null;
        for (SlideZoomLevel level : slide.getLevels()) {
            if (level.getSize().getWidth() == 700) {
                full = level.toViewport();
            }
        }
        // a 300x200 view centred on pixel (150,100): the area 0,0 300x200
        RequestedImagePositionImpl view = new RequestedImagePositionImpl(full,
                new RelativeLocation(150.0 / 700, 100.0 / 500), new ImageSize(300, 200));

        String expected = "0:0:0 0,0 at 0,0 256x256; 0:0:0 1,0 at 256,0 256x256; ";
        assertEquals(expected, download(media, view, false));
        assertEquals(expected, download(media, view, true));
    }

    /** @return the tiles that reach the cache: index, position and size */
    private static String download(URL media, RequestedImagePositionImpl view, boolean oneByOne) throws Exception {
        final Map<TileIndex, Tile> tiles = new TreeMap<TileIndex, Tile>();
        TileCache<TileIndex, Tile> cache = new TileCache<TileIndex, Tile>() {
            @Override
            public synchronized boolean contains(TileIndex key) {
                return tiles.containsKey(key);
            }

            @Override
            public synchronized Tile put(TileIndex key, Tile value) {
                return tiles.put(key, value);
            }
        };
        Holder<Long> threshold = new Holder<Long>() {
            @Override
            public Long get() {
                return 0L;
            }
        };
        EhpClient client = new EhpClient(media, cache, FailureHandler.NO_OP, threshold, ActionExecutor.DEFAULT,
                ActionExecutor.DEFAULT, oneByOne);
        client.applyPlan(client.buildPlan(view, ImageSelection.ALL_IMAGE_SELECTION, false));
        StringBuilder found = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (cache) {
                if (tiles.size() == 2) {
                    for (Tile tile : tiles.values()) {
                        TileIndex index = tile.getIndex();
                        found.append(index.getLayerKey().getImageId()).append(':')
                                .append(index.getLayerKey().getLayerId()).append(':')
                                .append(index.getLayerKey().getZLevelId()).append(' ')
                                .append(index.getX()).append(',').append(index.getY()).append(" at ")
                                .append(tile.getOffsetX()).append(',').append(tile.getOffsetY()).append(' ')
                                .append(tile.getImage().getWidth()).append('x').append(tile.getImage().getHeight())
                                .append("; ");
                    }
                    return found.toString();
                }
            }
            Thread.sleep(20);
        }
        return "only " + tiles.keySet();
    }
}
