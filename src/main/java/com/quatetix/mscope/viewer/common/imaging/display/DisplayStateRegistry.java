package com.quatetix.mscope.viewer.common.imaging.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.DisplayStateHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The display state handlers registered with an image display; as a handler itself, it passes each display state
 * on to all of them, in the order of their registration.
 */
public class DisplayStateRegistry implements DisplayStateHandler {

    private final List<DisplayStateHandler> handlers = new CopyOnWriteArrayList<DisplayStateHandler>();

    /**
     * @return the result that removes the handler again
     */
    public ActionResult addHandler(final DisplayStateHandler handler) {
        handlers.add(handler);
        return new ActionResult() {
            @Override
            public void deactivate() {
                handlers.remove(handler);
            }
        };
    }

    @Override
    public void handle(DisplayState state) {
        for (DisplayStateHandler handler : handlers) {
            handler.handle(state);
        }
    }
}
