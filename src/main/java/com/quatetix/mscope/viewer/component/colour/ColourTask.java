package com.quatetix.mscope.viewer.component.colour;

import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterStore;
import viewer.display.SyncBase;

import org.apache.log4j.Logger;

/**
 * Shares the colour adjustments of a display in a collaboration: sends them (encoded as in the viewer state)
 * when they change, and applies those that the others send.
 */
class ColourTask extends SyncBase {

    private static final Logger LOG = Logger.getLogger(ColourTask.class);

    private final ParameterStore<ColourParameter> model;
    private final ColourHandler codec = new ColourHandler();

    private final ParameterListener<ColourParameter> modelListener = new ParameterListener<ColourParameter>() {
        @Override
        public void parameterChanged(ParameterModel<ColourParameter> source, ParameterChange<ColourParameter> change) {
            publish();
        }
    };

    /**
     * @param model the colour parameters of the media shown in the display
     */
    ColourTask(ParameterStore<ColourParameter> model) {
        this.model = model;
        model.addListener(modelListener);
    }

    @Override
    public String getFeatureName() {
        return "colour";
    }

    @Override
    public byte[] toBytes() {
        return codec.save(model);
    }

    @Override
    public void applyCollaborationMessage(byte[] msg, String userId) {
        try {
            codec.restore(msg, model);
        } catch (IllegalArgumentException e) {
            LOG.warn("Ignoring a malformed colour state from " + userId, e);
        }
    }

    @Override
    public void destroy() {
        model.removeListener(modelListener);
        super.destroy();
    }
}
