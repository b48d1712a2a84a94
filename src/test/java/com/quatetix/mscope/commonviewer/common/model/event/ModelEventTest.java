package com.quatetix.mscope.commonviewer.common.model.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModelEventTest {

    @Test
    void eventsMatchAnyOfTheirKindsAndListTheChangedElements() {
        ModelEvent2 event = new ModelEvent2("model", NewModelChangeEventType.INCOMPLETE, NewModelChangeEventType.RESET);
        assertTrue(event.matches(NewModelChangeEventType.RESET));
        assertTrue(event.matches(NewModelChangeEventType.CHANGED, NewModelChangeEventType.INCOMPLETE));
        assertFalse(event.matches(NewModelChangeEventType.COMPLETE, NewModelChangeEventType.CHANGED));
        assertFalse(new ModelEvent2("model").matches(NewModelChangeEventType.values()));

        Map<NewMultitudeModelChangeEventType, List<String>> elements =
            new EnumMap<NewMultitudeModelChangeEventType, List<String>>(NewMultitudeModelChangeEventType.class);
        elements.put(NewMultitudeModelChangeEventType.ELEMENT_ADDED, List.of("a", "b"));
        elements.put(NewMultitudeModelChangeEventType.ELEMENT_REMOVED, Collections.<String>emptyList());
        ModelChangeEvent<String> change = new ModelChangeEvent<String>("tree", elements, NewModelChangeEventType.COMPLETE);
        assertTrue(change.matches(NewModelChangeEventType.COMPLETE));
        assertTrue(change.hasAny(NewMultitudeModelChangeEventType.ELEMENT_ADDED));
        assertFalse(change.hasAny(NewMultitudeModelChangeEventType.ELEMENT_REMOVED), "an empty change is no change");
        assertEquals(List.of("a", "b"), change.getElements(NewMultitudeModelChangeEventType.ELEMENT_ADDED));
        assertTrue(change.getElements(NewMultitudeModelChangeEventType.ELEMENT_REMOVED).isEmpty());
        assertEquals("tree", change.getSource());
    }
}
