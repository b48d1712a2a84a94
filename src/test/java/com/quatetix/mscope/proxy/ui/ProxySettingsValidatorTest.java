package com.quatetix.mscope.proxy.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import viewer.display.ProxyResourceBundles;

class ProxySettingsValidatorTest {

    @Test
    void refusesAPortThatIsNotANumberAndAHalfEntry() {
        ResourceBundle bundle = ProxyResourceBundles.loadBundle();
        ProxySettingsValidator validator = new ProxySettingsValidator(bundle);

        validator.validate("HTTP", "proxy.example.org", "3128");
        validator.validate("FTP", "", "");
        assertFalse(validator.hasErrors());

        validator.validate("HTTPS", "proxy.example.org", "80a");
        validator.validate("SOCKS", "", "1080");
        assertTrue(validator.hasErrors());
        String message = validator.getErrorMessage();
        assertTrue(message.contains("HTTPS") && message.contains("'80a'"), message);
        assertTrue(message.contains("SOCKS"), message);

        validator.reset();
        assertFalse(validator.hasErrors());
    }
}
