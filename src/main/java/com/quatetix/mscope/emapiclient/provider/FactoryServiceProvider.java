package com.quatetix.mscope.emapiclient.provider;

import viewer.display.ActionExecutor;
import viewer.display.DisplayRequest;
import viewer.display.Holder;
import viewer.display.MediaInfo;
import viewer.display.QueueProvider;
import viewer.display.TaskQueue;
import viewer.display.TaskQueue2;
import viewer.display.TileCache;
import viewer.display.TileHandle;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Provides the producers made by the first of its factories that supports the media. The producers share the
 * tile store and the download executors of the provider.
 */
class FactoryServiceProvider implements EmapiServiceProvider {

    private static final Logger LOG = Logger.getLogger(FactoryServiceProvider.class);

    private static final int DOWNLOAD_THREADS = 4;

    private final List<ImageProducerFactory> factories;
    private final TileCache tiles = new TileCache();
    private final ActionExecutor downloads = new TaskQueue2(DOWNLOAD_THREADS, "image-downloads");
    private final ActionExecutor downloadResults = new TaskQueue2("image-download-results");

    FactoryServiceProvider(ImageProducerFactory... factories) {
        this.factories = Arrays.asList(factories);
    }

    @Override
    public ImageProducer provide(MediaInfo mediaInfo, ProviderModifier... modifiers) {
        ProductionParameters parameters = ProductionParameters.STANDARD;
        for (ProviderModifier modifier : modifiers) {
            parameters = modifier.modify(parameters);
        }
        for (ImageProducerFactory factory : factories) {
            if (factory.supports(mediaInfo.getTransport(), mediaInfo.getDescription())) {
                return factory.create(mediaInfo.getDataUrl(), mediaInfo.getSource(), new Context(parameters),
                        mediaInfo.getClipping());
            }
        }
        LOG.warn("No image producer for transport " + mediaInfo.getTransport() + " and format "
                + mediaInfo.getDescription() + " of " + mediaInfo.getSource());
        return ImageProducer.nullProducer;
    }

    /**
     * The context of one producer.
     */
    private class Context implements ImageProducerContext {

        private final ProductionParameters parameters;

        private Context(ProductionParameters parameters) {
            this.parameters = parameters;
        }

        @Override
        public TaskQueue getTaskQueue() {
            QueueProvider queues = parameters.getQueueProvider();
            return queues != null ? queues.createQueue() : new TaskQueue2("image-production");
        }

        @Override
        public ActionExecutor getPrimaryExecutor() {
            return downloads;
        }

        @Override
        public ActionExecutor getSecondaryExecutor() {
            return downloadResults;
        }

        @Override
        public Holder<Long> getSharedCounter() {
            return parameters.getSharedCounter();
        }

        @Override
        public boolean isEnabled(Flag flag) {
            return parameters.isEnabled(flag);
        }

        @Override
        public TileHandle createTileHandle(DisplayRequest media) {
            return tiles.get(media);
        }

        @Override
        public void releaseTileHandle(TileHandle handle) {
            tiles.release(handle);
        }
    }
}
