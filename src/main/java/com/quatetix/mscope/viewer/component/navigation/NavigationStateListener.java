package com.quatetix.mscope.viewer.component.navigation;

import viewer.display.ImageRendererBase;
import viewer.display.ParameterChange;
import viewer.display.ParameterEditor;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterStore;
import viewer.display.ParameterTransaction;
import viewer.display.VirtualSlideFactory;

import com.quatetix.mscope.commonviewer.common.basic.InitialViewPolicy;

/**
 * Initial view "saved": the navigation restored from a viewer state (magnification, z-level and centre held in
 * the initial parameters) is applied once the layout of the slide is known.
 */
class NavigationStateListener extends ImageRendererBase<InitialViewPolicy> implements InitialViewPolicy
{
    private final ParameterStore<NavigationParameter> state;

    private ParameterListener<NavigationParameter> stateListener = new ParameterListener<NavigationParameter>()
    {
        @Override
        public void parameterChanged(ParameterModel<NavigationParameter> model, ParameterChange<NavigationParameter> change)
        {
            if (change.contains(NavigationParameter.INITIAL_RMI_PARAMETER, NavigationParameter.INITIAL_ZLEVEL_INDEX_PARAMETER,
                NavigationParameter.INITIAL_CENTER_PARAMETER, NavigationParameter.VIRTUAL_LAYER_PARAMETER))
            {
                notifyListeners(NavigationStateListener.this);
            }
        }
    };

    /**
     * @param state the navigation state of the media on the display
     */
    NavigationStateListener(ParameterStore<NavigationParameter> state)
    {
        this.state = state;
        state.addListener(stateListener);
    }

    @Override
    public void destroy()
    {
        try
        {
            state.removeListener(stateListener);
        }
        finally
        {
            super.destroy();
        }
    }

    /**
     * @return whether a restored navigation is waiting to be applied
     */
    @Override
    public boolean isApplicable()
    {
        return state.isSet(NavigationParameter.INITIAL_RMI_PARAMETER)
            || state.isSet(NavigationParameter.INITIAL_ZLEVEL_INDEX_PARAMETER)
            || state.isSet(NavigationParameter.INITIAL_CENTER_PARAMETER);
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    /**
     * @return whether the layout of the slide is known, so that the restored values can be placed on it
     */
    @Override
    public boolean matches()
    {
        return state.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER) != VirtualSlideFactory.DEFAULT_LEVEL;
    }

    @Override
    public Lifespan getLifespan()
    {
        return Lifespan.USE_ONCE;
    }

    @Override
    public String getName()
    {
        return "saved";
    }

    /**
     * Sets the current layer again: the navigation state then folds the restored values into it.
     */
    @Override
    public void apply()
    {
        state.update(new ParameterTransaction<NavigationParameter>()
        {
            @Override
            public void apply(ParameterEditor<NavigationParameter> editor)
            {
                editor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER,
                    editor.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER));
            }
        });
    }

    @Override
    public void reset()
    {
        destroy();
    }
}
