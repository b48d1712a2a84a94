package com.quatetix.mscope.viewer.component.navigation.planar.anchor;

import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.GenericActionContext;
import viewer.display.GenericActionGroup;
import viewer.display.LocatedActionContext;
import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterUpdater;
import viewer.display.ParameterValueAction;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.media.MediaOrigin;

/**
 * The anchor actions: place the anchor on a point of the display, and switch the anchor mode on.
 */
public enum AnchorAction
{
    PLACE,
    ENABLE;

    /** Places the anchor on a point of the display. */
    public static final GenericActionContext<MediaOrigin, AnchorAction> SET_ANCHOR =
        new LocatedActionContext<MediaOrigin, AnchorAction>(PLACE);

    /** Switches the anchor mode on. */
    public static final ActionContext<AnchorAction> ENABLE_ANCHOR =
        new SimpleActionContext<AnchorAction>(ENABLE);

    /**
     * @param model the anchor parameters
     * @param mode allows placing the anchor while the anchor mode of the display is chosen
     * @return the actions working on the parameters
     */
    @SuppressWarnings("unchecked")
    static ActionSet<AnchorAction> createBinding(final ParameterModel<AnchorModeParameter> model, ActionModifier mode)
    {
        ButtonFactory resources = new ButtonFactory();
        GenericActionGroup<MediaOrigin, AnchorAction> place = resources.track(new GenericActionGroup<MediaOrigin, AnchorAction>(
            SET_ANCHOR,
            new ParameterValueAction<MediaOrigin, AnchorModeParameter>(AnchorModeParameter.LOCATION, model),
            mode));
        ActionBase<AnchorAction> enable = resources.track(new ActionBase<AnchorAction>(
            ENABLE_ANCHOR,
            new ParameterUpdater<AnchorModeParameter>(model)
            {
                @Override
                public void update(ParameterEditor<AnchorModeParameter> editor)
                {
                    editor.set(AnchorModeParameter.ENABLED, Boolean.TRUE);
                }
            }));
        return new ActionSet<AnchorAction>(resources, place, enable);
    }
}
