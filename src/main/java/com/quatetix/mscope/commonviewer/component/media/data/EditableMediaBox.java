package com.quatetix.mscope.commonviewer.component.media.data;

import java.awt.image.BufferedImage;

/**
 * A media item whose state the upload engine updates; each change is told to the listeners.
 */
public interface EditableMediaBox extends MediaBox {

    void setThumbnail(BufferedImage thumbnail);

    void setStatusCodeAndTime(int code, long time);

    void setMediaStatus(MediaStatusType mediaStatusType);

    void setLabel(String label);

    /**
     * Starts timing the transfer.
     */
    void start();

    /**
     * Stops timing the transfer.
     */
    void stop();

    /**
     * Updates the running time of the transfer.
     */
    void refresh();
}
