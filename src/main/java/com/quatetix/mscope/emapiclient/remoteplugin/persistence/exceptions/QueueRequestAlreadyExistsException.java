package com.quatetix.mscope.emapiclient.remoteplugin.persistence.exceptions;

/**
 * The remote queue already holds the same request.
 */
public class QueueRequestAlreadyExistsException extends Exception {

    private static final long serialVersionUID = 1L;

    public QueueRequestAlreadyExistsException(String message) {
        super(message);
    }
}
