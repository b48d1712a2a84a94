package com.quatetix.mscope.common.framework.plugin.impl.filesystem;

import org.apache.log4j.Logger;

/**
 * The progress handler of an upload that nobody follows: the progress is only logged (debug level), once for
 * each ten percent.
 */
public class NoOpProgressHandler implements ProgressHandler {

    private static final Logger LOG = Logger.getLogger(NoOpProgressHandler.class);

    private final Progress progress = new Progress() {
        private int lastStep = -1;

        @Override
        public synchronized void update(int percent, long bytes) {
            int step = percent / 10;
            if (step != lastStep) {
                lastStep = step;
                LOG.debug("Upload progress: " + percent + "%");
            }
        }
    };

    @Override
    public Progress getProgress() {
        return progress;
    }
}
