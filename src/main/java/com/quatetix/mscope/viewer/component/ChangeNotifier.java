package com.quatetix.mscope.viewer.component;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the component parts: keeps what a part registered or created (listeners, actions, overlays, models,
 * the parts it made) and releases it, the newest first, when the part is deactivated.
 */
public abstract class ChangeNotifier implements ActionResult {

    private final List<Object> managed = new ArrayList<Object>();

    /**
     * Keeps a resource to release on {@link #deactivate()}.
     *
     * @param item a {@link Destroyable} or an {@link ActionResult}
     * @return the same item
     */
    protected <T> T manage(T item) {
        if (item != null) {
            synchronized (managed) {
                managed.add(item);
            }
        }
        return item;
    }

    /**
     * Keeps a resource to release on {@link #deactivate()} (the name that parts holding listeners and models use).
     *
     * @param item a {@link Destroyable} or an {@link ActionResult}
     * @return the same item
     */
    protected <T> T track(T item) {
        return manage(item);
    }

    /**
     * Keeps a registration (an action, a value binding, an overlay ...) to remove on {@link #deactivate()}.
     *
     * @param item a {@link Destroyable} or an {@link ActionResult}
     * @return the same item
     */
    protected <T> T register(T item) {
        return manage(item);
    }

    /**
     * Keeps a part's model, view or binding to release on {@link #deactivate()} (the name the annotation parts use).
     *
     * @param item a {@link Destroyable} or an {@link ActionResult}
     * @return the same item
     */
    protected <T> T attach(T item) {
        return manage(item);
    }

    /**
     * Forgets a resource kept by {@link #manage(Object)} without releasing it (it was released by its owner).
     *
     * @param item the resource
     */
    protected void untrack(Object item) {
        synchronized (managed) {
            for (int i = managed.size() - 1; i >= 0; i--) {
                if (managed.get(i) == item) {
                    managed.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Releases every kept resource, the most recent first: destroys the {@link Destroyable}s and deactivates the
     * {@link ActionResult}s.
     */
    @Override
    public void deactivate() {
        List<Object> items;
        synchronized (managed) {
            items = new ArrayList<Object>(managed);
            managed.clear();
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
}
