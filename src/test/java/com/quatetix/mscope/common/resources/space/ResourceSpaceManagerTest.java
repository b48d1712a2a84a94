package com.quatetix.mscope.common.resources.space;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ResourceSpaceManagerTest {

    @Test
    void reservationsStayWithinTheCapacityAndAreReleasedOnce() {
        ResourceSpaceManager space = new ResourceSpaceManager(1000);
        Allocation a = space.allocate(600);
        Allocation b = space.allocate(400);
        assertEquals(0, space.getAvailableBytes());
        assertThrows(IllegalStateException.class, () -> space.allocate(1));

        space.release(a);
        space.release(a); // a second release gives nothing back
        assertEquals(600, space.getAvailableBytes());

        ResourceSpaceManager other = new ResourceSpaceManager(1000);
        other.release(b); // not its allocation
        assertEquals(1000, other.getAvailableBytes());
        space.release(b);
        assertEquals(1000, space.getAvailableBytes());
        assertThrows(IllegalStateException.class, () -> space.allocate(1001));
    }
}
