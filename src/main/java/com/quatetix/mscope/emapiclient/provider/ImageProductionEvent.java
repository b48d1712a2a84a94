package com.quatetix.mscope.emapiclient.provider;

/**
 * Something that happened while producing an image: the producer became ready, or production failed.
 */
public class ImageProductionEvent {

    public enum EventType {
        /** The producer is ready to produce images. */
        READY_FOR_PRODUCTION,
        /** The server did not answer in time; trying again may help. */
        TIMEOUT,
        /** The server refused access to the image. */
        ACCESS_DENIED,
        /** The server does not have the image. */
        IMAGE_UNAVAILABLE,
        /** The downloaded image data could not be painted. */
        PAINTING_ERROR,
        /** Any other failure. */
        UNKNOWN_ERROR
    }

    private final EventType type;
    private final String message;

    /**
     * @param message details of a failure, may be null
     */
    public ImageProductionEvent(EventType type, String message) {
        this.type = type;
        this.message = message;
    }

    public EventType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return whether production failed (any event but {@link EventType#READY_FOR_PRODUCTION})
     */
    public boolean isFailure() {
        return type != EventType.READY_FOR_PRODUCTION;
    }

    /**
     * @return whether the failure may pass when production is tried again
     */
    public boolean isRecoverable() {
        return type == EventType.TIMEOUT;
    }
}
