package com.quatetix.mscope.common.framework.plugin.impl.filesystem;

/**
 * Receives the progress of a file upload.
 */
public interface ProgressHandler {

    /**
     * @return where the progress of the upload is reported
     */
    Progress getProgress();

    /**
     * The progress of one upload.
     */
    interface Progress {

        /**
         * @param percent the share of the file sent, 0 to 100
         * @param bytes   the number of bytes sent, 0 when not known
         */
        void update(int percent, long bytes);
    }
}
