package com.quatetix.mscope.common.framework.plugin.impl.filesystem;

/**
 * Is told how far the upload of a file has gone; handed to the upload plugin as its "Callback" parameter.
 */
public interface UploadCallback {

    /**
     * @param percent the share of the file sent, 0 to 100
     * @param bytes   the number of bytes sent, 0 when not known
     */
    void onProgress(int percent, long bytes);
}
