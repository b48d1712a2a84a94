package com.quatetix.mscope.proxy.ui;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Client-side validation of the proxy entries of a {@link ProxySettingsDialog}: an entry is either empty, or an
 * address with a port number between 1 and 65535. Errors are collected until {@link #reset()}.
 */
class ProxySettingsValidator {

    private static final int MAX_PORT = 65535;

    private final ResourceBundle bundle;
    private final List<String> errors = new ArrayList<String>();

    ProxySettingsValidator(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    void reset() {
        errors.clear();
    }

    /**
     * Checks one proxy entry.
     *
     * @param label the entry's label, named in the error message
     * @param address the proxy address, empty where no proxy is set
     * @param port the proxy port
     */
    void validate(String label, String address, String port) {
        if (address.isEmpty() && port.isEmpty()) {
            return;
        }
        if (address.isEmpty()) {
            addError("proxy.error.addressMissing", label);
        } else if (port.isEmpty()) {
            addError("proxy.error.portMissing", label);
        } else if (!isPort(port)) {
            addError("proxy.error.portInvalid", label, port);
        }
    }

    boolean hasErrors() {
        return !errors.isEmpty();
    }

    String getErrorMessage() {
        StringBuilder message = new StringBuilder();
        for (String error : errors) {
            message.append(error).append('\n');
        }
        return message.toString().trim();
    }

    private void addError(String key, Object... arguments) {
        errors.add(MessageFormat.format(bundle.getString(key), arguments));
    }

    private static boolean isPort(String port) {
        try {
            int number = Integer.parseInt(port);
            return number > 0 && number <= MAX_PORT;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
