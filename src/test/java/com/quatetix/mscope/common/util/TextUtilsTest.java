package com.quatetix.mscope.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TextUtilsTest {

    @Test
    void emptyBlankAndNormalizedTexts() {
        assertTrue(TextUtils.isEmpty(null));
        assertTrue(TextUtils.isEmpty(""));
        assertFalse(TextUtils.isEmpty(" "));
        assertTrue(TextUtils.isBlank(" \t"));
        assertNull(TextUtils.normalize("   "));
        assertEquals("bob", TextUtils.normalize(" bob "));
    }

    @Test
    void equalityAndMatching() {
        assertTrue(TextUtils.areEqual(null, null));
        assertFalse(TextUtils.areEqual("a", null));
        assertFalse(TextUtils.areEqual("a", "A"));
        assertTrue(TextUtils.matches("DCM", "dcm"));
        assertFalse(TextUtils.matches(null, null));
        assertEquals("[1, null]", TextUtils.describe(new Object[] {1, null}));
        assertEquals("null", TextUtils.describe(null));
    }
}
