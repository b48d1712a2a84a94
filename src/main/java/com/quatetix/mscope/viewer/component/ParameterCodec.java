package com.quatetix.mscope.viewer.component;

import viewer.display.ParameterModel;
import viewer.display.ParameterStore;

/**
 * Saves the parameters of a component model to bytes and restores them, for the viewer state.
 *
 * @param <P> the parameter family
 */
public interface ParameterCodec<P> {

    /**
     * @return the version of the serialization; a saved state of another version is not restored
     */
    int version();

    /**
     * @param model the model
     * @return its saved parameters (empty when there is nothing to save)
     */
    byte[] save(ParameterModel<P> model);

    /**
     * @param data bytes from {@link #save(ParameterModel)}
     * @param target the model that receives the parameters
     */
    void restore(byte[] data, ParameterStore<P> target);
}
