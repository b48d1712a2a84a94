package com.quatetix.mscope.commonviewer.component.media.data;

import java.awt.Color;

/**
 * The upload status of a media file, with the colour and the message key that show it.
 */
public enum MediaStatusType {
    QUEUED(new Color(230, 230, 230), "upload.status.queued"),
    IN_PROGRESS(new Color(255, 244, 189), "upload.status.in_progress"),
    PAUSED(new Color(255, 214, 153), "upload.status.paused"),
    UPLOADED(new Color(200, 240, 200), "upload.status.uploaded"),
    UPLOAD_FAILED(new Color(255, 190, 190), "upload.status.upload_failed");

    private final Color color;
    private final String labelKey;

    MediaStatusType(Color color, String labelKey) {
        this.color = color;
        this.labelKey = labelKey;
    }

    /**
     * @return the background colour of an item in this status
     */
    public Color getColor() {
        return color;
    }

    /**
     * @return the message key of the status text
     */
    public String getLabelKey() {
        return labelKey;
    }
}
