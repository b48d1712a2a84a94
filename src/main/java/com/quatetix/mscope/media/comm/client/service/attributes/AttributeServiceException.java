package com.quatetix.mscope.media.comm.client.service.attributes;

/**
 * The attribute service refused an operation; carries the errors it reported.
 */
public class AttributeServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Iterable<AttributeServiceError> errors;

    public AttributeServiceException(Iterable<AttributeServiceError> errors) {
        super("Attribute service errors: " + describe(errors));
        this.errors = errors;
    }

    /**
     * @return the errors reported by the service
     */
    public Iterable<AttributeServiceError> getErrors() {
        return errors;
    }

    private static String describe(Iterable<AttributeServiceError> errors) {
        StringBuilder text = new StringBuilder();
        for (AttributeServiceError error : errors) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(error.getAttributeName()).append(' ').append(error.getErrorType());
        }
        return text.toString();
    }
}
