package com.quatetix.mscope.common.framework.plugin.impl.filesystem;

/**
 * Passes the progress of an upload on to an {@link UploadCallback}, once for each new percentage.
 */
public class CallbackProgressHandler implements ProgressHandler {

    private final UploadCallback callback;
    private final Progress progress = new Progress() {
        private int lastPercent = -1;

        @Override
        public synchronized void update(int percent, long bytes) {
            if (percent != lastPercent) {
                lastPercent = percent;
                callback.onProgress(percent, bytes);
            }
        }
    };

    public CallbackProgressHandler(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public Progress getProgress() {
        return progress;
    }
}
