package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A request or value asked of the viewer reaches the page of its active viewport (the directory scanner opens a
 * slide through the viewer), and falls back to the viewer's own action.
 */
class SlideHolderTest {

    private enum TestAction { OPEN, LAYOUT }

    private static final GenericActionContext<String, TestAction> OPEN = new EnumGenericContext<String, TestAction>(TestAction.OPEN);
    private static final GenericActionContext<String, TestAction> LAYOUT = new EnumGenericContext<String, TestAction>(TestAction.LAYOUT);

    private final Object viewer = new Object();
    private final Object viewport = new Object();
    private final Object page = new Object();
    private final List<String> performed = new ArrayList<String>();

    @Test
    void requestsOfTheViewerFollowTheActiveSlidesDownAndFallBackToTheViewer() {
        SlideHolder<Object> holder = new SlideHolder<Object>(viewer);
        holder.registerActionGroup(action(OPEN, "page"), page);
        holder.registerActionGroup(action(LAYOUT, "viewer"), viewer);
        ActionGroup<String> open = holder.createValueControl(OPEN, viewer);
        ActionGroup<String> layout = holder.createValueControl(LAYOUT, viewer);

        open.perform("a", "user");
        holder.onSwapped(viewport, viewer);
        holder.onSwapped(page, viewport);
        open.perform("b", "user");
        layout.perform("c", "user");
        holder.onReplaced(page, viewport);
        open.perform("d", "user");

        assertEquals(Arrays.asList("page:b", "viewer:c"), performed);
    }

    @Test
    void valueOfTheViewerIsTheValueBoundToTheActivePage() {
        SlideValueProperty<Object, ObservableValue<String>, ValueFactory<String>> property =
            new SlideValueProperty<Object, ObservableValue<String>, ValueFactory<String>>(viewer,
                new ConstantFactory<String>("none"));
        ObservableValue<String> shown = new ConstantValue<String>("slide");
        ActionResult binding = property.bind(page, shown);
        property.onSwapped(viewport, viewer);
        property.onSwapped(page, viewport);
        assertEquals("slide", property.get(viewer).getValue());

        binding.deactivate();
        assertEquals("none", property.get(viewer).getValue());
    }

    private GenericActionGroup<String, TestAction> action(GenericActionContext<String, TestAction> context,
                                                          final String owner) {
        return new GenericActionGroup<String, TestAction>(context, new ActionFactory<String>() {
            @Override
            public Action2 createAction(final String value, String actionName) {
                return new Action2() {
                    @Override
                    public void run() {
                        performed.add(owner + ":" + value);
                    }
                };
            }
        });
    }
}
