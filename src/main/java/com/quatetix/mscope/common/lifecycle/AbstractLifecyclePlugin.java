/*
 * Starts and stops a plugin while notifying registered listeners of each stage. start and stop
 * check a running flag, fire an event before calling the subclass hook, and fire a second event
 * only if the hook succeeds. The listener list is shared state guarded by one lock object. Events
 * are delivered to a copy of that list outside the lock. Plugins compare by the number returned
 * from getOrder.
 */
package com.quatetix.mscope.common.lifecycle;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base plugin that tracks its running state and notifies registered listeners
 * of lifecycle events.
 *
 */
public abstract class AbstractLifecyclePlugin<S extends LifecycleStage<S>> implements LifecyclePlugin {
    private final static Logger log = Logger.getLogger(AbstractLifecyclePlugin.class);

    private final LifecycleConfig settings;
    private final List<LifecycleListener<S>> listeners = new ArrayList<LifecycleListener<S>>();
    private final Object lock = new Object();
    /**
     * Becomes true only after doStart returns normally, and false only after doStop returns
     * normally, so a failed start leaves the plugin stopped and a later start call runs doStart
     * again.
     */
    private boolean running = false;

    protected AbstractLifecyclePlugin(LifecycleConfig settings) {
        this.settings = settings;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Subtracts one order from the other, so orders 3 and 5 give -2 and the lower order sorts
     * first.
     */
    public int compareByOrder(LifecyclePlugin o) {
        return getOrder() - o.getOrder();
    }

    @Override
    public final void start() throws LifecyclePluginException {
        // Calling start on a running plugin does nothing and fires no events. On failure
        // PLUGIN_FAILED is fired, and the exception reaches the caller only when isRequired is
        // true; otherwise it is logged and the plugin stays stopped.
        if (isRunning())
            return;

        fireEvent(new LifecyclePluginEvent<S>(this, LifecyclePluginEvent.Type.PLUGIN_STARTING));
        try {
            doStart();
            running = true;
            fireEvent(new LifecyclePluginEvent<S>(this, LifecyclePluginEvent.Type.PLUGIN_STARTED));
        } catch(LifecyclePluginException e) {
            log.warn("Error while trying to start plugin "+describe(), e);
            fireEvent(new LifecyclePluginEvent<S>(this, LifecyclePluginEvent.Type.PLUGIN_FAILED));
            if (isRequired())
                throw e;
        }
    }

    protected abstract void doStart() throws LifecyclePluginException;

    @Override
    public final void stop() {
        // Any Throwable from doStop is logged and dropped, so running stays true and a later stop
        // call tries doStop again.
        if (!isRunning())
            return;

        fireEvent(new LifecyclePluginEvent<S>(this, LifecyclePluginEvent.Type.PLUGIN_STOPPING));
        try {
            doStop();
            running = false;
            fireEvent(new LifecyclePluginEvent<S>(this, LifecyclePluginEvent.Type.PLUGIN_STOPPED));
        } catch (Throwable e) {
            // swallow
            log.warn("Error while trying to stop plugin "+describe(), e);
        }
    }

    protected abstract void doStop() throws LifecyclePluginException;

    @Override
    public void addListener(LifecycleListener listener) {
        synchronized(lock) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        synchronized(lock) {
            listeners.remove(listener);
        }
    }

    protected void fireEvent(LifecyclePluginEvent<S> event) {
        final List<LifecycleListener<S>> list;
        // Listeners run on a snapshot taken under the lock, so a listener that adds or removes
        // listeners does not change the current dispatch; the change applies from the next event.
        synchronized(lock) {
            list = new ArrayList<LifecycleListener<S>>(listeners);
        }

        for (LifecycleListener<S> listener : list) {
            listener.onLifecycleEvent(event);
        }
    }

    @Override
    public String describe() {
        return getClass().toString();
    }

    @Override
    public final void destroy() {
        // Calls onDestroy before clearing listeners and does not call stop, so a running plugin is
        // not stopped here.
        onDestroy();
        synchronized(lock) {
            listeners.clear();
        }
    }

    protected void onDestroy() {
    }

    @Override
    public int compareTo(Object no)  {
        // Any argument that is not a LifecyclePlugin fails with ClassCastException.
        LifecyclePlugin o = (LifecyclePlugin) no;
        return compareByOrder(o);
    }
}
