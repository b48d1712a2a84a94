package com.quatetix.mscope.viewer.component.magnifier;

import viewer.display.ActionBase;
import viewer.display.Cell;
import viewer.display.ConstantValue;
import viewer.display.ImageDisplayContext;
import viewer.display.ObservableValue;
import viewer.display.ParameterModel;
import viewer.display.ParameterValue;
import viewer.display.RequestedImagePosition;
import viewer.display.SimpleActionContext;
import viewer.display.StateCondition;
import viewer.display.StateSource;
import viewer.display.ViewerContext;

import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.view.OverlayComponentPosition;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ComponentSpec;
import com.quatetix.mscope.viewer.component.ComponentSpecBuilder;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.NoDataParameter;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;

import java.awt.Color;

/**
 * The magnifier: the "magnifier" toggle shows, on each image display, a clip of the image around the mouse pointer
 * at a higher magnification (see {@link MagnifierParameter}).
 */
public class MagnifierComponent extends ComponentBase {

    static final ComponentSpec<NoDataParameter, NoDataParameter, NoDataParameter, MagnifierParameter, NoDataParameter>
        SPEC = new ComponentSpecBuilder<NoDataParameter, NoDataParameter, NoDataParameter, MagnifierParameter,
            NoDataParameter>().displayState(MagnifierParameter.PARAMETERS).build();

    @Override
    public String getName() {
        return "magnifier";
    }

    @Override
    public ViewerComponent createComponent(ViewerContext context) {
        return new MagnifierViewer(context, this);
    }

    /**
     * The magnifier of the viewer: the toggle of the active display's magnifier, and a magnifier per display.
     */
    static class MagnifierViewer
        extends ModelBackedComponent<NoDataParameter, NoDataParameter, NoDataParameter, MagnifierParameter, NoDataParameter> {

        MagnifierViewer(ViewerContext context, MagnifierComponent factory) {
            super(SPEC, context, factory);
            ParameterModel<MagnifierParameter> active = getDisplayStateObservable().resolve(context);
            ActionBase<String> toggle = manage(new ActionBase<String>(new SimpleActionContext<String>("magnifier"),
                new StateCondition<MagnifierParameter>(MagnifierParameter.VISIBLE_PARAMETER, active)));
            manage(context.registerToggleAction("magnifier", toggle,
                manage(new ParameterValue<MagnifierParameter, Boolean>(MagnifierParameter.VISIBLE_PARAMETER, active))));
        }

        @Override
        protected ComponentHandler buildComponent(Cell cell) {
            return new MagnifierCell(cell);
        }

        /** The magnifier of the displays of a cell. */
        class MagnifierCell
            extends ImageDisplayComponent<NoDataParameter, NoDataParameter, NoDataParameter, MagnifierParameter, NoDataParameter> {

            MagnifierCell(Cell cell) {
                super(cell, MagnifierViewer.this);
            }

            @Override
            protected ViewComponent buildRenderer(ImageDisplayContext display) {
                return new MagnifierView(display);
            }

            /** The magnifier of one display: the clip model and its view, over the display. */
            class MagnifierView
                extends ManagedComponent<NoDataParameter, NoDataParameter, NoDataParameter, MagnifierParameter, NoDataParameter> {

                @SuppressWarnings("unchecked")
                MagnifierView(ImageDisplayContext display) {
                    super(SPEC, display, MagnifierCell.this);
                    StateSource<MagnifierParameter> parameters = getDisplayModel();
                    ViewerContext viewer = display.getWindowState().getViewer();
                    MagnifierOverlay overlay = manage(new MagnifierOverlay(display.getDisplayState(), parameters,
                        display.getSlideDescriptions(), display.getImages(),
                        manage(new ParameterValue<MagnifierParameter, Boolean>(
                            MagnifierParameter.VISIBLE_PARAMETER, parameters))));
                    MagnifierDisplay view = manage(new MagnifierDisplay(display.getSlideDescriptions(),
                        (ObservableValue<RequestedImagePosition>) overlay, display.getDataValue(),
                        new ConstantValue<Color>(Color.BLACK), viewer.getProviderState(), viewer.getProviderMode()));
                    manage(display.addOverlay("magnifier", view.getRootComponent(), OverlayComponentPosition.NE,
                        InteractiveImageDisplayContext.VisibilityOption.SHOW_ALWAYS));
                }
            }
        }
    }
}
