package com.quatetix.mscope.emapiclient.provider;

import viewer.display.MediaInfo;
import viewer.display.TiledImageProducer;

import com.quatetix.mscope.ems.imaging.virtual.KakaduImageProducer;
import com.quatetix.mscope.ems.imaging.virtual.LocalImageProducer;
import com.quatetix.mscope.imaging.decoding.kakadu.KakaduAvailability;

/**
 * Provides the image producers of the media: the producer that suits the media's transport and format, made
 * with the parameters that the modifiers give.
 */
public interface EmapiServiceProvider {

    /** Provides producers that produce nothing. */
    EmapiServiceProvider NONE = new EmapiServiceProvider() {
        @Override
        public ImageProducer provide(MediaInfo mediaInfo, ProviderModifier... modifiers) {
            return ImageProducer.nullProducer;
        }
    };

    /**
     * Provides the producers of tiles downloaded from the media server (transport {@code jdgs}) and of local files
     * (JPEG 2000 through Kakadu where its native library is there, the others through the slide readers).
     */
    EmapiServiceProvider DEFAULT = KakaduAvailability.isKakaduAvailable()
            ? new FactoryServiceProvider(TiledImageProducer.factory, KakaduImageProducer.factory,
                    LocalImageProducer.FACTORY)
            : new FactoryServiceProvider(TiledImageProducer.factory, LocalImageProducer.FACTORY);

    /**
     * @param mediaInfo the media to produce images of
     * @param modifiers the changes to the standard production parameters, applied in their order
     * @return a new producer; the caller destroys it
     */
    ImageProducer provide(MediaInfo mediaInfo, ProviderModifier... modifiers);

    /**
     * @param mode how to produce: {@link ProductionMode#DEFAULT}, the streaming production of the display, also
     *             fetches the tiles around the view ({@link ImageProducerContext.Flag#CONTINUOUS_PRODUCTION})
     * @return a new producer; the caller destroys it
     */
    default ImageProducer createProducer(MediaInfo mediaInfo, ProductionMode mode) {
        return provide(mediaInfo,
                ProductionParameters.ValueParameter.create(ImageProducerContext.Flag.CONTINUOUS_PRODUCTION));
    }
}
