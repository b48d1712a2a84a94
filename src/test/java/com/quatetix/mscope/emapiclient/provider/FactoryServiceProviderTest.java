package com.quatetix.mscope.emapiclient.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import viewer.display.ConstantValue;
import viewer.display.DisplayRequest;
import viewer.display.FileSource;
import viewer.display.MediaInfoImpl;
import viewer.display.QueueProvider;
import viewer.display.TaskQueue;
import viewer.display.TaskQueue2;

import com.quatetix.mscope.common.media.Bounds;

import java.net.URL;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The default provider: the first factory that supports the media makes its producer, with the parameters of the
 * modifiers applied in order.
 */
class FactoryServiceProviderTest {

    /** Records what it was asked to make, and makes nothing. */
    private static class Recorder implements ImageProducerFactory {
        private final String transport;
        private URL url;
        private DisplayRequest media;
        private ImageProducerContext context;

        Recorder(String transport) {
            this.transport = transport;
        }

        @Override
        public boolean supports(String transport, String format) {
            return this.transport.equals(transport) && !"unknown".equals(format);
        }

        @Override
        public ImageProducer create(URL url, DisplayRequest media, ImageProducerContext context, Bounds clip) {
            this.url = url;
            this.media = media;
            this.context = context;
            return ImageProducer.nullProducer;
        }
    }

    @Test
    void choosesTheFactoryOfTheTransportAndAppliesTheModifiersInOrder() throws Exception {
        Recorder tiles = new Recorder("jdgs");
        Recorder files = new Recorder("local");
        FactoryServiceProvider provider = new FactoryServiceProvider(tiles, files);
        FileSource media = new FileSource(new URL("http://127.0.0.1/media/jdgshttp?id=7"),
                Collections.singletonMap("id", "7"));
        MediaInfoImpl info = new MediaInfoImpl(media);
        info.setTransport("jdgs");
        info.setDataUrl(new URL("http://127.0.0.1/tiles?id=7"));
        final TaskQueue exportQueue = new TaskQueue2("export");

        provider.provide(info,
                ProductionParameters.ValueParameter.create(ImageProducerContext.Flag.ONE_SHOT_PRODUCTION),
                ProviderModifier.Factory.create(new ConstantValue<Long>(5L)),
                ProductionParameters.ExecutorParameter.create(new QueueProvider() {
                    @Override
                    public TaskQueue createQueue() {
                        return exportQueue;
                    }
                }),
                ProductionParameters.ValueParameter.create(ImageProducerContext.Flag.CONTINUOUS_PRODUCTION));
        assertEquals(null, files.context);
        assertEquals("http://127.0.0.1/tiles?id=7", tiles.url.toExternalForm());
        assertSame(media, tiles.media);
        assertTrue(tiles.context.isEnabled(ImageProducerContext.Flag.ONE_SHOT_PRODUCTION)
                && tiles.context.isEnabled(ImageProducerContext.Flag.CONTINUOUS_PRODUCTION));
        assertFalse(tiles.context.isEnabled(ImageProducerContext.Flag.MULTI_THREADED_DOWNLOAD));
        assertEquals(Long.valueOf(5L), tiles.context.getSharedCounter().get());
        assertSame(exportQueue, tiles.context.getTaskQueue());

        // a parameter set puts its values in place of the earlier ones
        provider.provide(info, ProductionParameters.ValueParameter.create(ImageProducerContext.Flag.ONE_SHOT_PRODUCTION),
                ProductionParameters.STANDARD);
        assertFalse(tiles.context.isEnabled(ImageProducerContext.Flag.ONE_SHOT_PRODUCTION));
        assertEquals(Long.valueOf(0L), tiles.context.getSharedCounter().get());

        info.setTransport("jpip");
        assertSame(ImageProducer.nullProducer, provider.provide(info));
        exportQueue.shutdown();
    }
}
