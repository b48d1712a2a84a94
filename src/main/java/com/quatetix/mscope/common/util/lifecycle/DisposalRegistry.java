package com.quatetix.mscope.common.util.lifecycle;

import com.quatetix.mscope.common.Destroyable;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps the services and resources of a program that must be disposed of, and disposes of those still held,
 * the last registered first, when {@link #disposeAll()} is called or the Java runtime shuts down.
 */
public class DisposalRegistry {

    private static final Logger LOG = Logger.getLogger(DisposalRegistry.class);

    private final List<Destroyable> items = new ArrayList<Destroyable>();

    public DisposalRegistry() {
        Runtime.getRuntime().addShutdownHook(new Thread("disposal") {
            @Override
            public void run() {
                disposeAll();
            }
        });
    }

    public void register(Destroyable item) {
        synchronized (items) {
            items.add(item);
        }
    }

    /**
     * Forgets an item, which was disposed of by its owner.
     */
    public void unregister(Destroyable item) {
        synchronized (items) {
            items.remove(item);
        }
    }

    /**
     * Disposes of every registered item, the last registered first; a failure is logged and the rest go on.
     */
    public void disposeAll() {
        List<Destroyable> toDispose;
        synchronized (items) {
            toDispose = new ArrayList<Destroyable>(items);
            items.clear();
        }
        for (int i = toDispose.size() - 1; i >= 0; i--) {
            try {
                toDispose.get(i).destroy();
            } catch (RuntimeException e) {
                LOG.warn("Could not dispose of " + toDispose.get(i), e);
            }
        }
    }
}
