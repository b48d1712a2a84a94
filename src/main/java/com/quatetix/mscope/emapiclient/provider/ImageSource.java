package com.quatetix.mscope.emapiclient.provider;

import viewer.display.ChangeListener4;
import viewer.display.ImageStream;
import viewer.display.Observable2;
import viewer.display.ObservableValue;
import viewer.display.ProductEvent;
import viewer.display.ProductListener;
import viewer.display.ProductUpdateListener;
import viewer.display.PaintedImagePosition;
import viewer.display.SlideSetSnapshot;

/**
 * Observable source of image production.
 * Provides ability to register listeners for image production progress.
 *
 */
public interface ImageSource extends Observable2<ChangeListener4<ImageSource, ImageProductionEvent>> {

    /**
     * @return active image stream for this data source
     */
    viewer.display.ImageProducer<PaintedImagePosition> getStream();

    /**
     * @return observable output on this production source
     */
    ObservableValue<SlideSetSnapshot> getOutput();

    /**
     * Instructs the stream to activate.
     */
    void activate();

    /**
     * Instructs the stream to deactivate.
     */
    void deactivate();

    /**
     * Empty source placeholder for cases where no source
     * is available for some reason.
     */
    ImageStream<PaintedImagePosition> emptySource = new ImageStream<PaintedImagePosition>() {
        // Every registration below is discarded, so listeners and callbacks added here are never
        // called. The render style is always PaintedImagePosition.EMPTY.
        @Override
        public PaintedImagePosition getRenderStyle() {
            return PaintedImagePosition.EMPTY;
        }

        @Override
        public void addProductListener(ProductListener l) {
        }

        @Override
        public void removeProductListener(ProductListener l) {
        }

        @Override
        public void addImageListener(ProductEvent.ImageListener l) {
        }

        @Override
        public void addListener(ProductUpdateListener l) {
        }

        @Override
        public void removeListener(ProductUpdateListener l) {
        }

        @Override
        public void addProductionCallback(ImageStream.ProductionCallback aCallback) {
        }

        // Always false, so a caller waiting for loading to finish does not block on this source.
        @Override
        public boolean isLoading() {
            return false;
        }
    };
}
