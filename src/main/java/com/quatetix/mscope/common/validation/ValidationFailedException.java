package com.quatetix.mscope.common.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A value was refused because it is not valid; carries the messages of every rule it broke. Unchecked: the save
 * tasks catch it around the whole save, where the service may refuse the value as well as the local check.
 */
public class ValidationFailedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<String> errors;

    public ValidationFailedException(List<String> errors) {
        super(String.valueOf(errors));
        this.errors = Collections.unmodifiableList(new ArrayList<String>(errors));
    }

    /**
     * @return the messages of the broken rules
     */
    public List<String> getErrors() {
        return errors;
    }
}
