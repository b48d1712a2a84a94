/*
 * Defines the image producer contract as a destroyable ImageProducerSession and provides
 * nullProducer, a shared do-nothing implementation. The null producer ignores listener
 * registration, activation and open calls. It reports empty output, the empty annotation layer,
 * and an image holder positioned at the empty painted position, so callers can use it wherever no
 * real producer exists without null checks.
 */
package com.quatetix.mscope.emapiclient.provider;

import viewer.display.AnnotationLayer;
import viewer.display.ChangeListener4;
import viewer.display.ImageHolderBase;
import viewer.display.ImageStream;
import viewer.display.ObservableValue;
import viewer.display.PaintedImagePosition;
import viewer.display.RequestedImagePosition;
import viewer.display.SlideSetObservables;
import viewer.display.SlideSetSnapshot;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.imaging.util.ImageSelection;

/**
 * Source used for product data. This source type operates with a stream
 * bound to current session
 */
public interface ImageProducer extends Destroyable, ImageProducerSession {

    /**
     * Interface constant, hence implicitly public, static and final: one instance shared by all
     * callers.
     */
    ImageProducer nullProducer = new ImageProducer() {
        @Override
        public void destroy() {
        }

        public void addListener(ChangeListener4<ImageSource,
                ImageProductionEvent> aListener) {
        }

        @Override
        public void removeListener(ChangeListener4<ImageSource,
                ImageProductionEvent> aListener) {
        }

        @Override
        public viewer.display.ImageProducer<PaintedImagePosition> getStream() {
            // Each call builds a new holder with null content and the EMPTY position, so two calls
            // never return the same object.
            return new ImageHolderBase<PaintedImagePosition>(null, PaintedImagePosition.EMPTY);
        }

        @Override
        public ObservableValue<SlideSetSnapshot> getOutput() {
            return SlideSetObservables.EMPTY;
        }

        @Override
        public void activate() {
        }

        @Override
        public void deactivate() {
        }

        @Override
        public AnnotationLayer getSession() {
            // Reports the shared empty layer rather than null, so getSession() on the null
            // producer never returns null.
            return AnnotationLayer.EMPTY;
        }

        @Override
        public void open(RequestedImagePosition aPosition,
                         ImageSelection aBinSelector) {
        }
    };
}
