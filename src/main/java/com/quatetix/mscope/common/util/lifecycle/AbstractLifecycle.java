package com.quatetix.mscope.common.util.lifecycle;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.configuration.MetaData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of a service that is configured, started, stopped and finally disposed of. It registers with a
 * {@link DisposalRegistry}, so that it is disposed of with the program if its owner does not do it.
 */
public abstract class AbstractLifecycle {

    private static final Logger LOG = Logger.getLogger(AbstractLifecycle.class);

    private enum State { NEW, STARTED, STOPPED, DISPOSED }

    private final DisposalRegistry disposalRegistry;
    private final Map<String, Object> settings = new LinkedHashMap<String, Object>();
    private final Destroyable disposer = new Destroyable() {
        @Override
        public void destroy() {
            dispose();
        }

        @Override
        public String toString() {
            return AbstractLifecycle.this.toString();
        }
    };
    private State state = State.NEW;
    private MetaData metaData;

    protected AbstractLifecycle(DisposalRegistry disposalRegistry) {
        this.disposalRegistry = disposalRegistry;
        disposalRegistry.register(disposer);
    }

    /**
     * Takes the settings of the metadata, then those of the map over them.
     */
    public synchronized void configure(MetaData metaData, Map<String, Object> configMap) throws Exception {
        checkNotDisposed();
        this.metaData = metaData;
        settings.putAll(metaData.getProperties());
        if (configMap != null) {
            settings.putAll(configMap);
        }
    }

    /**
     * Starts the service with the given settings (added to the configured ones).
     *
     * @throws IllegalStateException when it runs already or was disposed of
     */
    public synchronized void start(Map configMap) throws Exception {
        checkNotDisposed();
        if (state == State.STARTED) {
            throw new IllegalStateException(this + " is running already");
        }
        if (configMap != null) {
            for (Object entry : configMap.entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                settings.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        state = State.STARTED;
        LOG.info("Started " + this);
    }

    /**
     * Stops the service; stopping a service that does not run has no effect.
     */
    public synchronized void stop() throws Exception {
        if (state != State.STARTED) {
            return;
        }
        state = State.STOPPED;
        LOG.info("Stopped " + this);
    }

    /**
     * Stops the service if it runs, and takes it out of the disposal registry; it is not used afterwards.
     */
    public synchronized void dispose() {
        if (state == State.DISPOSED) {
            return;
        }
        if (state == State.STARTED) {
            try {
                stop();
            } catch (Exception e) {
                LOG.warn("Could not stop " + this + " before disposing of it", e);
            }
        }
        state = State.DISPOSED;
        disposalRegistry.unregister(disposer);
    }

    /**
     * @return the configured and start settings, by name
     */
    protected synchronized Map<String, Object> getSettings() {
        return new LinkedHashMap<String, Object>(settings);
    }

    private void checkNotDisposed() {
        if (state == State.DISPOSED) {
            throw new IllegalStateException(this + " was disposed of");
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (metaData != null ? "[" + metaData.getName() + "]" : "");
    }
}
