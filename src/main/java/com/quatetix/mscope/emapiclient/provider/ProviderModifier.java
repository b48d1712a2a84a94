package com.quatetix.mscope.emapiclient.provider;

import viewer.display.Holder;

/**
 * Changes the parameters that an image producer is made with; the modifiers given to
 * {@link EmapiServiceProvider#provide} are applied in their order to {@link ProductionParameters#STANDARD}.
 */
public interface ProviderModifier {

    /**
     * @param parameters the parameters so far
     * @return the changed parameters
     */
    ProductionParameters modify(ProductionParameters parameters);

    /**
     * Makes the modifiers of the views.
     */
    final class Factory {

        private Factory() {
        }

        /**
         * @param sharedValue the value of a view that its producers share (see
         *                    {@link ImageProducerContext#getSharedCounter()})
         * @return the modifier that has the producers read the value
         */
        public static ProviderModifier create(final Holder<Long> sharedValue) {
            return new ProviderModifier() {
                @Override
                public ProductionParameters modify(ProductionParameters parameters) {
                    return parameters.withSharedCounter(sharedValue);
                }
            };
        }
    }
}
