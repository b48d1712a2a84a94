package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.viewer.component.measurement.MeasurementAction;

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

    /** The tape button of the toolbar is made once for the viewer and performs the tape action of the active page. */
    @Test
    void theViewersActionsPerformThoseOfItsActivePage() {
        final List<String> calls = new ArrayList<String>();
        SlideValueProperty<String, ActionSet<MeasurementAction>, ValueProvider<ActionSet<MeasurementAction>>> property =
            new SlideValueProperty<String, ActionSet<MeasurementAction>, ValueProvider<ActionSet<MeasurementAction>>>(
                "viewer", new ActionGroupProvider<MeasurementAction>(MeasurementAction.ACTION_SET));
        Action2 tape = property.get("viewer").getAction(MeasurementAction.START_TAPE);
        ((ActionState) tape).addListener(new ChangeListener3<ActionState>() {
            @Override
            public void onChange(ActionState source) {
                calls.add("changed");
            }
        });
        assertFalse(tape.isEnabled("user"));

        class PageTape extends ActionEntry<MeasurementAction> implements Action2 {
            PageTape() {
                super(MeasurementAction.START_TAPE);
            }

            @Override
            public void run() {
                calls.add("tape");
            }
        }
        property.onTransition("page", "viewer");
        property.bind("page", new ActionSet<MeasurementAction>(Destroyable.NONE, new PageTape()));
        property.onSwapped("page", "viewer");
        assertTrue(tape.isEnabled("user"));
        tape.perform("user");
        assertTrue(calls.contains("changed") && calls.contains("tape"));

        property.onReplaced("page", "viewer");
        assertFalse(tape.isEnabled("user"));
    }
}
