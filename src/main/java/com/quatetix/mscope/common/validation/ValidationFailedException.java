package com.quatetix.mscope.common.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A value was refused because it is not valid; carries the messages of every rule it broke.
 */
public class ValidationFailedException extends Exception {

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
