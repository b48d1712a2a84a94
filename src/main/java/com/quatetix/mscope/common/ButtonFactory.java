package com.quatetix.mscope.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the buttons, listeners, registrations and other resources created for a view, and releases them all at
 * once: a {@link Destroyable} is destroyed and an {@link ActionResult} is deactivated, the newest first.
 */
public class ButtonFactory implements Destroyable, ActionResult {

    private final List<Object> tracked = new ArrayList<Object>();

    /**
     * Tracks a resource to release on {@link #destroy()}.
     *
     * @param item the resource (a {@link Destroyable} or an {@link ActionResult}; other objects hold nothing
     *             to release)
     * @return the same item, so that creation and tracking fit in one expression
     */
    public <T> T track(T item) {
        synchronized (tracked) {
            tracked.add(item);
        }
        return item;
    }

    /**
     * Releases every tracked resource, the most recently tracked first, and forgets them.
     */
    @Override
    public void destroy() {
        List<Object> items;
        synchronized (tracked) {
            items = new ArrayList<Object>(tracked);
            tracked.clear();
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            Object item = items.get(i);
            if (item instanceof Destroyable) {
                ((Destroyable) item).destroy();
            } else if (item instanceof ActionResult) {
                ((ActionResult) item).deactivate();
            }
        }
    }

    @Override
    public void deactivate() {
        destroy();
    }
}
