package com.quatetix.mscope.viewer.component.navigation.zlevel;

import viewer.display.ImageLayout;
import viewer.display.VirtualSlideFactory;
import viewer.display.ObservableBase;
import viewer.display.ObservableValue;
import viewer.display.ParameterChange;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;
import viewer.display.Resolution;
import viewer.display.ValueListener;

import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.model.event.NewModelChangeEventType;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import java.util.Collections;

/**
 * The ZLevelControlViewModelImpl exposes the list of zoom
 * levels available for the current image model and virtual level
 */
class ZLevelControlViewModelImpl
    extends ObservableBase<ModelEventHandler>
    implements ZLevelControlViewModel
{
    /**
     * The state model of the displayed slide
     */
    private final ObservableValue<DisplayedSlideDescription> slideModel;

    /**
     * The navigation parameters, used to follow changes
     * of the current virtual level
     */
    private final ParameterModel<NavigationParameter> parameters;

    /**
     * The current virtual level. We need to keep track of it to process notifications
     */
    private Resolution currentLevel;

    /**
     * Construct from given parameters
     */
    public ZLevelControlViewModelImpl(
        final ParameterModel<NavigationParameter> parameters,
        final ObservableValue<DisplayedSlideDescription> slideModel
    )
    {
        super(ModelEventHandler.NOTIFIER);
        this.slideModel = slideModel;
        this.parameters = parameters;
        // This is seeded from the parameters so getCurrentLevel has a value before the first
        // parameter change. After that it changes only through parameterListener.
        currentLevel = parameters
            .get(NavigationParameter.VIRTUAL_LAYER_PARAMETER)
            .getResolution();

        // Both listeners are field initializers and are already set when the constructor body
        // runs.
        parameters.addListener(parameterListener);
        slideModel.addListener(slideListener);
    }

    @Override
    public void destroy()
    {
        parameters.removeListener(parameterListener);
        parameterListener = null;

        this.slideModel.removeListener(slideListener);
        this.slideListener = null;
    }

    @Override
    public Iterable<? extends Resolution> getLevels()
    {
        // The slide value is dereferenced without a null check. A null format yields no levels and
        // a count of 0, which keeps the slider hidden.
        ImageLayout format = this.slideModel.getValue().getFormat();
        if (format != null)
        {
            return format.getBlocks();
        }

        return Collections.emptyList();
    }

    @Override
    public int getLevelCount()
    {
        ImageLayout format = this.slideModel.getValue().getFormat();
        if (format != null)
        {
            // The tool sizes its slider from this count and fills its labels from getLevels, so
            // the two should agree.
            return format.getCount();
        }

        return 0;
    }

    @Override
    public Resolution getCurrentLevel()
    {
        return currentLevel;
    }

    // Listen to changes in the parameters to extract changes in the virtual layer
    private ParameterListener<NavigationParameter> parameterListener =
        new ParameterListener<NavigationParameter>()
        {
            @Override
            public void parameterChanged(
                final ParameterModel<NavigationParameter> model,
                final ParameterChange<NavigationParameter> parameterChange
            )
            {
                // Changes that do not include the virtual layer are ignored.
                if (parameterChange.contains(NavigationParameter.VIRTUAL_LAYER_PARAMETER))
                {
                    Resolution level = parameters
                        .get(NavigationParameter.VIRTUAL_LAYER_PARAMETER)
                        .getResolution();
                    // This is a reference comparison: an equal but distinct Resolution instance
                    // still fires CHANGED, while the same instance never does.
                    if (currentLevel != level)
                    {
                        currentLevel = level;
                        notifyHandlers(NewModelChangeEventType.CHANGED);
                    }
                }
            }
        };

    /*
     * Notify that the model has changed as the slide model has changed.
     * This could be going from default image to a new image or going between
     * virtual images for the same slideImageModel. We need to notify that there is
     * no current slide if the layout description object is the default object.
     */
    private ValueListener<DisplayedSlideDescription> slideListener =
        new ValueListener<DisplayedSlideDescription>()
        {
            @Override
            public void valueChanged(
                final ObservableValue<DisplayedSlideDescription> value,
                final DisplayedSlideDescription slideImageModel
            )
            {
                // This reads the model's current value rather than the argument and compares by
                // reference. The default image sends INCOMPLETE, which clears the slider; anything
                // else sends COMPLETE, which rebuilds it.
                if (
                    ZLevelControlViewModelImpl.this.slideModel
                        .getValue()
                        .getFormat() ==
                            VirtualSlideFactory.DEFAULT_IMAGE
                )
                {
                    notifyHandlers(NewModelChangeEventType.INCOMPLETE);
                }
                else
                {
                    notifyHandlers(NewModelChangeEventType.COMPLETE);
                }
            }
        };
}
