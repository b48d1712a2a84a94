package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.Destroyable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SlideValuePropertyTest {

    /** A supplier of a fresh list per slide that records whether it was destroyed. */
    private static class ListSupplier implements ValueSupplier<List<String>>, Destroyable {
        final List<String> value = new ArrayList<String>();
        boolean destroyed;

        @Override
        public List<String> get() {
            return value;
        }

        @Override
        public void destroy() {
            destroyed = true;
        }
    }

    @Test
    void eachSlideHasItsValueAndTheOwnerShowsTheActiveOne() {
        final List<ListSupplier> made = new ArrayList<ListSupplier>();
        SlideValueProperty<String, List<String>, ListSupplier> property =
            new SlideValueProperty<String, List<String>, ListSupplier>("viewer",
                new PropertyDefinition<List<String>, ListSupplier>() {
                    @Override
                    public ListSupplier create() {
                        ListSupplier supplier = new ListSupplier();
                        made.add(supplier);
                        return supplier;
                    }
                });

        property.onTransition("left", "viewer");
        List<String> left = property.get("left");
        assertSame(left, property.get("left"));
        assertNotSame(left, property.get("right"));

        // no active slide: the owner has a value of its own
        assertNotSame(left, property.get("viewer"));
        property.onClosed("viewer");
        property.onSwapped("left", "viewer");
        assertSame(left, property.get("viewer"));

        // a replaced slide drops its value; the owner no longer follows it
        property.onReplaced("left", "viewer");
        assertTrue(made.get(0).destroyed);
        assertNotSame(left, property.get("viewer"));
        assertNotSame(left, property.get("left"));

        property.destroy();
        for (ListSupplier supplier : made) {
            assertTrue(supplier.destroyed);
        }
        assertEquals(4, made.size());
    }
}
