package com.quatetix.mscope.viewer.component.tracemask;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatetix.mscope.commonviewer.common.view.buttons.SimpleActionNoParamButton;

import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

import viewer.display.ActionGroup;
import viewer.display.PaintedImagePosition;
import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;
import viewer.display.ResetAction;
import viewer.display.StateValue;

class TraceMaskResetTest {

    @Test
    void theResetButtonIsEnabledWhileThereIsATraceAndClearsIt() throws Exception {
        final StateValue<ThumbnailTraceParameter> trace = new StateValue<ThumbnailTraceParameter>(ThumbnailTraceParameter.allParameters);
        ActionGroup<ThumbnailTraceAction> actions = ThumbnailTraceAction.buildActionGroup(trace,
                new StateValue<ThumbnailTraceStateParameter>(ThumbnailTraceStateParameter.allParameters));
        // the toolbar's button for "tracemaskReset", as the component adds it
        SimpleActionNoParamButton button = new SimpleActionNoParamButton(
                new ResetAction(actions.getAction(ThumbnailTraceAction.resetHistoryAction)));
        EventQueue.invokeAndWait(() -> { });
        assertFalse(button.isEnabled());

        trace.update(new ParameterTransaction<ThumbnailTraceParameter>() {
            @Override
            public void apply(ParameterEditor<ThumbnailTraceParameter> editor) {
                PaintedImagePosition viewed = PaintedImagePosition.EMPTY;
                editor.put(ThumbnailTraceParameter.traceArea, viewed.getLayout().getZoom(), new TraceShape(viewed, 0.5f));
            }
        });
        EventQueue.invokeAndWait(() -> { });
        assertTrue(button.isEnabled());

        button.doClick();
        EventQueue.invokeAndWait(() -> { });
        assertFalse(trace.isSet(ThumbnailTraceParameter.traceArea));
        assertFalse(button.isEnabled());
    }
}
