package com.quatetix.mscope.viewer.component.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;

import java.awt.Component;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBarListener;
import com.quatetix.mscope.viewer.component.navigation.synced.SyncedNavigation;
import com.quatetix.mscope.viewer.component.navigation.zoom.ZoomNavigation;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import viewer.display.Action2;
import viewer.display.ActionContext;
import viewer.display.Cell;
import viewer.display.ChangeListener3;
import viewer.display.ObservableValue;
import viewer.display.ClearingHistorySink;
import viewer.display.HistoryStack;
import viewer.display.ImageLayout;
import viewer.display.NavigationActions;
import viewer.display.SlideLevelUtils;
import viewer.display.SlideZoomLevel;
import viewer.display.StateValue;
import viewer.display.ValueHolder;
import viewer.display.VirtualSlideFactory;
import viewer.display.VirtualSlideFactoryTest;

public class NavigationFeaturesTest {

    @Test
    void keysBAndFWalkTheNavigationHistoryOnceThereIsOne() {
        StateValue<NavigationParameter> navigation = new StateValue<NavigationParameter>(NavigationParameter.PARAMETERS);
        ValueHolder<DisplayedSlideDescription> slide = new ValueHolder<DisplayedSlideDescription>(DisplayedSlideDescription.EMPTY);
        HistoryStack back = new HistoryStack(slide);
        HistoryStack forward = new HistoryStack(slide);
        NavigationActions actions = NavigationActions.create(navigation,
            new StateValue<GlobalNavigationParameter>(GlobalNavigationParameter.PARAMETERS),
            new ValueHolder<Boolean>(false), new ValueHolder<Boolean>(true), back, forward,
            new ClearingHistorySink(back, forward), slide,
            new ValueHolder<InteractiveImageDisplayContext.State>(InteractiveImageDisplayContext.State.IMAGE),
            new ValueHolder<ImageSize>(new ImageSize(800, 600)));
        Action2 backwards = actions.getAction(NavigationAction.HISTORY_BACKWARDS_ACTION);
        Action2 forwards = actions.getAction(NavigationAction.HISTORY_FORWARDS_ACTION);
        assertFalse(backwards.isEnabled("user"), "no history yet");

        MediaSource quarter = MediaSource.fromRadians(Math.PI / 2);
        actions.getAction(NavigationAction.ROTATE_ACTION).perform(quarter, "user");
        assertEquals(quarter, navigation.get(NavigationParameter.ROTATION_PARAMETER));
        assertTrue(backwards.isEnabled("user"), "B is enabled once there is a place to go back to");
        assertFalse(forwards.isEnabled("user"));

        backwards.perform("user");
        assertEquals(MediaSource.NONE, navigation.get(NavigationParameter.ROTATION_PARAMETER));
        assertFalse(backwards.isEnabled("user"));
        forwards.perform("user");
        assertEquals(quarter, navigation.get(NavigationParameter.ROTATION_PARAMETER));
    }

    @Test
    void syncButtonsBecomeUsableWhenTheLayoutGetsASecondViewport() {
        Cell left = cell();
        Cell right = cell();
        ValueHolder<CellGrid> grid = new ValueHolder<CellGrid>(grid(left));
        SyncedNavigation synced = new SyncedNavigation(new ValueHolder<Boolean>(true), new ValueHolder<Cell>(left), grid);
        final Map<String, Action2> buttons = new HashMap<String, Action2>();
        synced.createButtons(new ToolBarListener() {
            public ActionResult addAction(String name, Action2 action) {
                buttons.put(name, action);
                return ActionResult.NONE;
            }

            public ActionResult addToggleAction(String name, Action2 action, ObservableValue<Boolean> state) {
                return addAction(name, action);
            }

            public ActionResult addRepeatingAction(String name, Action2 action, int initialDelay, int interval) {
                return addAction(name, action);
            }
        });
        synced.registerNavigation(new StateValue<NavigationParameter>(NavigationParameter.PARAMETERS), left);
        synced.registerNavigation(new StateValue<NavigationParameter>(NavigationParameter.PARAMETERS), right);
        Action2 sync = buttons.get("sync");
        Action2 syncOnce = buttons.get("synconce");
        assertFalse(sync.isEnabled("user"), "one viewport: nothing to sync with");
        assertFalse(syncOnce.isEnabled("user"));

        final int[] told = {0};
        ((ActionState) syncOnce).addListener(new ChangeListener3<ActionState>() {
            public void onChange(ActionState source) {
                told[0]++;
            }
        });
        grid.set(grid(left, right));
        assertTrue(told[0] > 0, "the synconce button is told that the layout changed");
        assertTrue(sync.isEnabled("user"));
        assertTrue(syncOnce.isEnabled("user"));
        sync.perform("user");
        grid.set(grid(left));
        assertFalse(sync.isEnabled("user"), "back to one viewport switches sync off");
    }

    private static Cell cell() {
        return (Cell) Proxy.newProxyInstance(Cell.class.getClassLoader(), new Class<?>[] {Cell.class},
            (proxy, method, args) -> "equals".equals(method.getName()) ? proxy == args[0]
                : "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : null);
    }

    private static CellGrid grid(Cell... cells) {
        final List<Cell> list = Arrays.asList(cells);
        return (CellGrid) Proxy.newProxyInstance(CellGrid.class.getClassLoader(), new Class<?>[] {CellGrid.class},
            (proxy, method, args) -> {
                if ("iterator".equals(method.getName())) {
                    return list.iterator();
                }
                return "hashCode".equals(method.getName()) ? System.identityHashCode(proxy)
                    : "equals".equals(method.getName()) ? proxy == args[0] : null;
            });
    }

    @Test
    void spaceFitsASlideLargerThanTheViewportButNotOneThatAlreadyFits() {
        assertTrue(fitToggle(new ImageSize(6000, 4000)).isEnabled("user"));
        assertFalse(fitToggle(new ImageSize(400, 300)).isEnabled("user"), "nothing to fit");
    }

    private static Action2 fitToggle(final ImageSize slideSize) {
        final ImageLayout layout = (ImageLayout) Proxy.newProxyInstance(ImageLayout.class.getClassLoader(),
            new Class<?>[] {ImageLayout.class}, (proxy, method, args) -> "getSlideSize".equals(method.getName()) ? slideSize : null);
        return actions(new StateValue<NavigationParameter>(NavigationParameter.PARAMETERS),
            new ValueHolder<DisplayedSlideDescription>(describing(layout)))
            .getAction(NavigationAction.TOGGLE_ZOOM_TO_FIT_SLIDE_ACTION);
    }

    private static NavigationActions actions(StateValue<NavigationParameter> navigation,
                                             ValueHolder<DisplayedSlideDescription> slide) {
        HistoryStack back = new HistoryStack(slide);
        HistoryStack forward = new HistoryStack(slide);
        return NavigationActions.create(navigation,
            new StateValue<GlobalNavigationParameter>(GlobalNavigationParameter.PARAMETERS),
            new ValueHolder<Boolean>(false), new ValueHolder<Boolean>(true), back, forward,
            new ClearingHistorySink(back, forward), slide,
            new ValueHolder<InteractiveImageDisplayContext.State>(InteractiveImageDisplayContext.State.IMAGE),
            new ValueHolder<ImageSize>(new ImageSize(800, 600)));
    }

    @Test
    void draggingTheZoomSliderUpToTheFinestMarkZoomsTheDisplayToIt() throws Exception {
        ImageLayout layout = pyramid(1, 0.5, 0.25);
        StateValue<NavigationParameter> navigation = new StateValue<NavigationParameter>(NavigationParameter.PARAMETERS);
        navigation.update(editor -> editor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER,
            ((SlideZoomLevel) layout.getLastLevel()).toViewport()));
        ValueHolder<DisplayedSlideDescription> slide = new ValueHolder<DisplayedSlideDescription>(describing(layout));
        ZoomNavigation zoom = new ZoomNavigation(navigation, slide, actions(navigation, slide), new ValueHolder<Boolean>(true));
        final JSlider[] slider = new JSlider[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Component child : zoom.getModel().getComponents()) {
                slider[0] = child instanceof JSlider ? (JSlider) child : slider[0];
            }
            assertTrue(slider[0].getMinimum() < slider[0].getValue() && slider[0].getValue() < slider[0].getMaximum(),
                "the coarsest level lies inside the slider's range");
            slider[0].setValue(1); // next to the finest level's mark (value 0: the slider is log2 of the zoom)
        });
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1.0, navigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getScale(), 1e-9);
        zoom.destroy();
    }

    @Test
    void oneZoomStepFromAZoomBetweenLevelsGoesToTheLevelOnItsSide() {
        ImageLayout layout = pyramid(1, 0.5, 0.25);
        assertEquals(0.5, zoomStep(layout, 0.375, NavigationAction.ZOOM_IN_ACTION), 1e-9);
        assertEquals(0.25, zoomStep(layout, 0.375, NavigationAction.ZOOM_OUT_ACTION), 1e-9);
        // below the coarsest level (a fit smaller than it): in goes to that level, with no error
        assertEquals(0.25, zoomStep(layout, 0.2, NavigationAction.ZOOM_IN_ACTION), 1e-9);
    }

    @Test
    void aSavedZoomIsLabelledWithItsOpticalMagnification() {
        // the annotation form's updatermi label: 40X slide, saved at a quarter of it
        assertEquals("10X", SlideLevelUtils.formatMagnification(0.25, pyramid(1, 0.5, 0.25)));
    }

    private static double zoomStep(ImageLayout layout, double from, ActionContext<NavigationAction> step) {
        StateValue<NavigationParameter> navigation = new StateValue<NavigationParameter>(NavigationParameter.PARAMETERS);
        navigation.update(editor -> editor.set(NavigationParameter.VIRTUAL_LAYER_PARAMETER,
            SlideLevelUtils.viewportRounded(from, layout, layout.getFirstLevel().toViewport().getResolution())));
        actions(navigation, new ValueHolder<DisplayedSlideDescription>(describing(layout))).getAction(step).perform("user");
        return navigation.get(NavigationParameter.VIRTUAL_LAYER_PARAMETER).getScale();
    }

    /** A slide of 4000x2000 pixels at 0.25 µm, one layer per relative magnification. */
    public static ImageLayout pyramid(double... scales) {
        return VirtualSlideFactory.create(VirtualSlideFactoryTest.slide(scales));
    }

    /** A slide description of the given layout. */
    public static DisplayedSlideDescription describing(final ImageLayout layout) {
        return (DisplayedSlideDescription) Proxy.newProxyInstance(
            DisplayedSlideDescription.class.getClassLoader(), new Class<?>[] {DisplayedSlideDescription.class},
            (proxy, method, args) -> "getFormat".equals(method.getName()) ? layout : null);
    }
}
