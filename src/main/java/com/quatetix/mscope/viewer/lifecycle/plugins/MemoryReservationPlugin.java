package com.quatetix.mscope.viewer.lifecycle.plugins;

import viewer.display.MemoryLimits;

import com.quatetix.mscope.common.lifecycle.LifecycleStage;
import com.quatetix.mscope.common.resources.space.Allocation;
import com.quatetix.mscope.common.resources.space.ResourceSpace;
import com.quatetix.mscope.common.resources.space.memory.MemoryResources;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycleStage;

import org.apache.log4j.Logger;

/**
 * Reserves, before anything else uses memory, the heap memory that the viewer itself needs (its windows,
 * components and decoders) in the memory space of the image caches, so that the caches leave it free: the memory
 * base that the cache budget leaves out ({@link MemoryLimits#getMemoryBase()}), at most half of the heap.
 */
public class MemoryReservationPlugin extends ViewerLifecyclePlugin {

    private static final Logger LOG = Logger.getLogger(MemoryReservationPlugin.class);

    public MemoryReservationPlugin(LifecycleContext context) {
        super(context);
        addStep(new Reservation(MemoryResources.getInstance()));
    }

    private class Reservation extends ViewerLifecycleStep {
        private final ResourceSpace space;
        private Allocation allocation;

        private Reservation(ResourceSpace space) {
            super(MemoryReservationPlugin.this);
            this.space = space;
        }

        @Override
        protected void start() {
            long amount = Math.min(MemoryLimits.getMemoryBase(), space.getAvailableBytes() / 2);
            allocation = space.allocate(amount);
            LOG.info("Reserved " + (amount >> 20) + " MB for the viewer, " + (space.getAvailableBytes() >> 20)
                    + " MB left for images");
        }

        @Override
        protected void stop() {
            space.release(allocation);
            allocation = null;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public LifecycleStage getStage() {
            return ViewerLifecycleStage.BIGBANG;
        }
    }
}
