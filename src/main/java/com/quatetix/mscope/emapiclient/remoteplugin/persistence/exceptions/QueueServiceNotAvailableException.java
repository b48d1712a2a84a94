package com.quatetix.mscope.emapiclient.remoteplugin.persistence.exceptions;

/**
 * The remote queue service cannot take requests now.
 */
public class QueueServiceNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueueServiceNotAvailableException(String message) {
        super(message);
    }
}
