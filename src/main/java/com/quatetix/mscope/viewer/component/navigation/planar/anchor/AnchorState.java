package com.quatetix.mscope.viewer.component.navigation.planar.anchor;

import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The anchor as one display shows it: whether it is set and where; tells its handlers when it moves.
 */
class AnchorState implements Destroyable
{
    private final ParameterModel<AnchorModeParameter> parameters;
    private final List<ModelEventHandler> handlers = new CopyOnWriteArrayList<ModelEventHandler>();

    private ParameterListener<AnchorModeParameter> parameterListener = new ParameterListener<AnchorModeParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<AnchorModeParameter> source, ParameterChange<AnchorModeParameter> change)
        {
            ModelEvent2 event = new ModelEvent2(AnchorState.this, NewModelChangeEventType.CHANGED);
            for (ModelEventHandler handler : handlers)
            {
                handler.modelChanged(event);
            }
        }
    };

    AnchorState(ParameterModel<AnchorModeParameter> parameters)
    {
        this.parameters = parameters;
        parameters.addListener(parameterListener);
    }

    /**
     * @return whether the anchor mode is on
     */
    boolean isModeOn()
    {
        return parameters.get(AnchorModeParameter.ENABLED);
    }

    /**
     * @return whether the anchor mode is on and the anchor is placed
     */
    boolean isAnchored()
    {
        return isModeOn() && parameters.get(AnchorModeParameter.LOCATION) != null;
    }

    /**
     * @return the anchor point in display pixels, or null
     */
    MediaOrigin getAnchor()
    {
        return parameters.get(AnchorModeParameter.LOCATION);
    }

    void addListener(ModelEventHandler handler)
    {
        handlers.add(handler);
    }

    void removeListener(ModelEventHandler handler)
    {
        handlers.remove(handler);
    }

    @Override
    public void destroy()
    {
        parameters.removeListener(parameterListener);
        handlers.clear();
    }
}
