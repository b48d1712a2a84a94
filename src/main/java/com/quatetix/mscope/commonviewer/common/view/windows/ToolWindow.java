package com.quatetix.mscope.commonviewer.common.view.windows;

import viewer.display.Action2;
import viewer.display.ParameterChange;
import viewer.display.ParameterKey;
import viewer.display.ParameterListener;
import viewer.display.ParameterModel;

/**
 * A small tool window (navigation, thumbnail map ...) with a title and a tooltip that explains it.
 */
public class ToolWindow extends WindowBase {

    private final Action2 toggle;
    private final Runnable release;

    public ToolWindow(String title, String tooltip) {
        super(title, tooltip);
        this.toggle = null;
        this.release = null;
    }

    /**
     * A tool window that is open while a boolean parameter is set (the thumbnail map's visibility): opening or
     * closing it runs the toggle action, which sets the parameter, and a change of the parameter opens or closes
     * it.
     *
     * @param title the title of the window
     * @param visibility the parameter that tells whether the window is open
     * @param model the model holding the parameter
     * @param toggle the action that flips the parameter
     */
    public <P> ToolWindow(String title, final ParameterKey<Boolean, P> visibility, final ParameterModel<P> model,
                          Action2 toggle) {
        super(title, null);
        this.toggle = toggle;
        final ParameterListener<P> listener = new ParameterListener<P>() {
            @Override
            @SuppressWarnings("unchecked")
            public void parameterChanged(ParameterModel<P> source, ParameterChange<P> change) {
                if (change.contains(visibility)) {
                    ToolWindow.super.setActive(Boolean.TRUE.equals(source.get(visibility)));
                }
            }
        };
        model.addListener(listener);
        this.release = new Runnable() {
            @Override
            public void run() {
                model.removeListener(listener);
            }
        };
        super.setActive(Boolean.TRUE.equals(model.get(visibility)));
    }

    /**
     * Opens or closes the window; a window bound to a parameter does so through its toggle action.
     */
    @Override
    public void setActive(boolean active) {
        if (toggle == null) {
            super.setActive(active);
        } else if (active != isActive()) {
            toggle.perform("user");
        }
    }

    @Override
    public void destroy() {
        if (release != null) {
            release.run();
        }
        super.destroy();
    }
}
