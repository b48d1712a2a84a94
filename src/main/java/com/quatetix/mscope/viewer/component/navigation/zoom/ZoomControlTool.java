/*
 * Builds a Swing zoom control for the displayed slide, made of a slider and a text field. The
 * constructor creates the slider model through ZoomSliderFactory from the navigation and slide
 * models and looks up two zoom actions from the action set. It then hands child creation to
 * EdtExecutor.runLater, so the children may not exist yet when the constructor returns. The slider
 * is wired to the magnification-index action, and the text field to the magnification action and
 * the navigation model. destroy tears down the children and the slider model through
 * EdtExecutor.runOnEdt.
 */
package com.quatetix.mscope.viewer.component.navigation.zoom;

import viewer.display.ActionSet;
import viewer.display.ObservableValue;
import viewer.display.ParameterModel;
import viewer.display.ZoomSliderFactory;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.OS;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.component.navigation.NavigationAction;
import com.quatetix.mscope.viewer.component.navigation.NavigationParameter;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

class ZoomControlTool extends JComponent implements Destroyable {
    private final ZoomSliderDescriptor zoomSliderDescriptor;
    private final ZoomSliderModel zoomSliderModel;
    private final ParameterModel<NavigationParameter> navigationModel;
    private final ActionGroup<Double> zoomToMagnificationIndexAction;
    private final ActionGroup<Double> zoomToMagnificationAction;
    private ZoomSlider zoomSlider;
    private ZoomTextField zoomTextField;

    ZoomControlTool(final ParameterModel<NavigationParameter> navigationModel,
                    final ObservableValue<DisplayedSlideDescription> slideModel,
                    final ActionSet<NavigationAction> actionSet,
                    final boolean vertical) {
        this.navigationModel = navigationModel;
        // The same descriptor object goes to the factory and later to ZoomSlider, so the slider
        // model and the slider view share one orientation setting.
        zoomSliderDescriptor = new DefaultZoomSliderDescriptor(vertical);
        zoomSliderModel = ZoomSliderFactory.create(navigationModel, slideModel, zoomSliderDescriptor, vertical, OS.current());
        zoomToMagnificationIndexAction = actionSet.getAction(NavigationAction.ZOOM_TO_MAGNIFICATION_INDEX_ACTION);
        zoomToMagnificationAction = actionSet.getAction(NavigationAction.ZOOM_TO_MAGNIFICATION_ACTION);
        createComponents();
    }

    @Override
    public void destroy() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                // Each field is cleared before its destroy call, so a second destroy run finds
                // null and skips the text field and the slider.
                Destroyable ztf = zoomTextField;
                zoomTextField = null;
                if (ztf != null) {
                    ztf.destroy();
                }
                Destroyable zs = zoomSlider;
                zoomSlider = null;
                if (zs != null) {
                    zs.destroy();
                }
                zoomSliderModel.destroy();
                // removeAll detaches the children from this container only after they have been
                // destroyed.
                removeAll();
            }
        });
    }

    private void createComponents() {
        EdtExecutor.runLater(new Runnable() {
            @Override
            public void run() {
                setOpaque(false);
                setLayout(new BorderLayout());
                zoomSlider = new ZoomSlider(zoomSliderModel, zoomSliderDescriptor, zoomToMagnificationIndexAction);
                add(zoomSlider, BorderLayout.CENTER);
                zoomTextField = new ZoomTextField(zoomToMagnificationAction, navigationModel);
                add(zoomTextField, BorderLayout.SOUTH);
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // Until the deferred createComponents task has built the slider, the control asks for no
        // space: a layout pass right after construction sees 0 by 0.
        if (zoomSlider == null) {
            return new Dimension(0, 0);
        }
        return super.getPreferredSize();
    }
}
