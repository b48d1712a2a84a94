package com.quatetix.mscope.viewer.component.measurement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.viewer.component.measurement.grid.GridAppearanceActionExecution;
import com.quatetix.mscope.viewer.component.measurement.grid.GridAppearanceActionExecution.GridAppearance;
import com.quatetix.mscope.viewer.component.measurement.grid.GridSpacing;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeEndExecution;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeLengthExecution;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeStartExecution;

import viewer.display.ParameterEditor;
import viewer.display.ParameterTransaction;
import viewer.display.StateValue;

class MeasurementRulesTest {

    @Test
    void gridSpacingFollowsTheOneTwoFiveStepsAndNeverDrawsLinesTooClose() throws Exception {
        // 0.25 um per pixel: 100 px are 25 um, closest step 20 um
        assertEquals(20.0, GridSpacing.defaultSpacing(0.25), 1e-9);
        // 4 um per pixel: 400 um -> 500 um
        assertEquals(500.0, GridSpacing.defaultSpacing(4), 1e-9);
        // 1 um per pixel: exactly 100 um
        assertEquals(100.0, GridSpacing.defaultSpacing(1), 1e-9);
        // very high magnification: at least 1 um
        assertEquals(1.0, GridSpacing.defaultSpacing(0.001), 1e-9);

        assertEquals(80, GridSpacing.toPixels(0.25, 20));
        assertEquals(5, GridSpacing.toPixels(10, 1), "clamped to the minimum line distance");
    }

    @Test
    void tapeIsStartedMeasuredAgainFromItsStartAndRemoved() throws Exception {
        StateValue<MediaMeasurementParameter> model = new StateValue<MediaMeasurementParameter>(MediaMeasurementParameter.DEFAULT);
        RelativeLocation a = new RelativeLocation(0.2, 0.3);
        final RelativeLocation b = new RelativeLocation(0.6, 0.7);

        new TapeLengthExecution(model).createAction(a, "tape").run();
        assertEquals(a, model.get(MediaMeasurementParameter.TAPE_START));
        assertEquals(a, model.get(MediaMeasurementParameter.TAPE_END));

        model.update(new ParameterTransaction<MediaMeasurementParameter>() {
            @Override
            public void apply(ParameterEditor<MediaMeasurementParameter> editor) {
                editor.set(MediaMeasurementParameter.TAPE_END, b);
                editor.set(MediaMeasurementParameter.TAPE_LENGTH, 42.0);
            }
        });
        new TapeStartExecution(model).createAction("tape").run();
        assertEquals(a, model.get(MediaMeasurementParameter.TAPE_END));
        assertEquals(0.0, model.get(MediaMeasurementParameter.TAPE_LENGTH), 0);

        new TapeEndExecution(model).createAction("tape").run();
        assertEquals(RelativeLocation.UNDEFINED, model.get(MediaMeasurementParameter.TAPE_START));
        assertEquals(RelativeLocation.UNDEFINED, model.get(MediaMeasurementParameter.TAPE_END));
    }

    @Test
    void collaboratorsReceiveTapeAndGridAndMalformedStatesAreRejected() throws Exception {
        StateValue<MediaMeasurementParameter> sender = new StateValue<MediaMeasurementParameter>(MediaMeasurementParameter.DEFAULT);
        StateValue<MediaMeasurementParameter> receiver = new StateValue<MediaMeasurementParameter>(MediaMeasurementParameter.DEFAULT);
        new TapeLengthExecution(sender).createAction(new RelativeLocation(0.1, 0.9), "user").run();
        new GridAppearanceActionExecution(sender).createAction("user").run();

        MeasurementTaskHandler from = new MeasurementTaskHandler(sender);
        MeasurementTaskHandler to = new MeasurementTaskHandler(receiver);
        to.applyCollaborationMessage(from.toBytes(), "alice");

        assertEquals(new RelativeLocation(0.1, 0.9), receiver.get(MediaMeasurementParameter.TAPE_END));
        assertEquals(GridAppearance.ENGLAND, receiver.get(MediaMeasurementParameter.GRID_APPEARANCE));
        assertThrows(IllegalArgumentException.class, () -> to.applyCollaborationMessage(new byte[] {0, 0, 0, 9}, "bob"));
        from.destroy();
        to.destroy();
    }
}
