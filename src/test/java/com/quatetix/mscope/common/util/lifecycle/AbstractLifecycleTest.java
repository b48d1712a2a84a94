package com.quatetix.mscope.common.util.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.configuration.MetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AbstractLifecycleTest {

    private static class Service extends AbstractLifecycle {
        private final List<String> log;
        private final String name;

        Service(DisposalRegistry registry, List<String> log, String name) {
            super(registry);
            this.log = log;
            this.name = name;
        }

        @Override
        public void stop() throws Exception {
            super.stop();
            log.add("stop " + name);
        }

        Map<String, Object> settings() {
            return getSettings();
        }
    }

    @Test
    void servicesStartOnceAndAreDisposedLastRegisteredFirst() throws Exception {
        DisposalRegistry registry = new DisposalRegistry();
        List<String> log = new ArrayList<String>();
        Service first = new Service(registry, log, "first");
        Service second = new Service(registry, log, "second");
        Service third = new Service(registry, log, "third");

        first.configure(new MetaData("first", Collections.<String, Object>singletonMap("Dir", "a")),
                Collections.<String, Object>singletonMap("Age", 3));
        first.start(Collections.singletonMap("Dir", "b"));
        assertEquals("b", first.settings().get("Dir"));
        assertEquals(3, first.settings().get("Age"));
        assertThrows(IllegalStateException.class, () -> first.start(null));
        second.start(null);
        third.start(null);

        third.dispose(); // disposed by its owner: stopped and no longer registered
        assertThrows(IllegalStateException.class, () -> third.start(null));
        registry.disposeAll();
        assertEquals(java.util.Arrays.asList("stop third", "stop second", "stop first"), log);

        final List<String> order = new ArrayList<String>();
        registry.register(new Destroyable() {
            @Override
            public void destroy() {
                throw new IllegalStateException("failing");
            }
        });
        registry.register(new Destroyable() {
            @Override
            public void destroy() {
                order.add("after a failure the rest go on");
            }
        });
        registry.disposeAll();
        registry.disposeAll(); // nothing is disposed twice
        assertEquals(1, order.size());
    }
}
