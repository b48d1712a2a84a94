package com.quatetix.mscope.commonviewer.component.media.data;

/**
 * The changing state of a media item: its upload status, the status code and time the server reported, and how
 * long the transfer has been running.
 */
public interface MediaState {

    MediaStatusType getStatus();

    void setStatus(MediaStatusType status);

    int getStatusCode();

    void setStatusCode(int code);

    long getStatusTime();

    void setStatusTime(long time);

    /**
     * @return the running time of the transfer in milliseconds
     */
    long getDuration();

    void setDuration(long duration);
}
