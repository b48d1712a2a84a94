package com.quatetix.mscope.commonviewer.component.media.data;

/**
 * The state of a media item held in memory; a new item is queued.
 */
public class DefaultMediaState implements MediaState {

    private volatile MediaStatusType status = MediaStatusType.QUEUED;
    private volatile int statusCode;
    private volatile long statusTime;
    private volatile long duration;

    @Override
    public MediaStatusType getStatus() {
        return status;
    }

    @Override
    public void setStatus(MediaStatusType status) {
        if (status == null) {
            throw new IllegalArgumentException("status is null");
        }
        this.status = status;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(int code) {
        this.statusCode = code;
    }

    @Override
    public long getStatusTime() {
        return statusTime;
    }

    @Override
    public void setStatusTime(long time) {
        this.statusTime = time;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }
}
