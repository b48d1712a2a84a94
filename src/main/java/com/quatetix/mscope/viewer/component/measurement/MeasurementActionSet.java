/*
 * Builds and holds the measurement actions for one image display: grid visibility, grid size
 * changes, scale visibility, grid appearance and the tape actions. create makes each helper
 * through a ButtonFactory that tracks it. The factory is then handed to the group as the resources
 * owned with the actions. The four tape actions share one attachment object, and execute forwards
 * a modifier to that same attachment.
 */
package com.quatetix.mscope.viewer.component.measurement;

import viewer.display.ActionAttachment;
import viewer.display.ActionBase;
import viewer.display.ActionEntry;
import viewer.display.ActionGroup;
import viewer.display.ActionModifier;
import viewer.display.GenericActionGroup;
import viewer.display.ValueSource2;
import viewer.display.ObservableValue;
import viewer.display.ParameterCondition;
import viewer.display.StateSource;
import viewer.display.ParameterValueCondition;
import viewer.display.ParameterValueModifier;
import viewer.display.ParameterRangeModifier;
import viewer.display.PaintedImagePosition;
import viewer.display.StateCondition;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Converter;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayContext2;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.viewer.component.measurement.grid.GridAppearanceActionExecution;
import com.quatetix.mscope.viewer.component.measurement.grid.GridSizeUpdater;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeDistanceCalculator;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeEndExecution;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeLengthExecution;
import com.quatetix.mscope.viewer.component.measurement.tape.TapeStartExecution;

/**
 * Set of measurement actions
 */
class MeasurementActionSet extends ActionGroup<MeasurementAction>
{
   /**
    * Attachment shared by TAPE_LENGTH, END_TAPE, TAPE_DISTANCE and START_TAPE; execute forwards to
    * it.
    */
   private final ActionAttachment stateHolder;

   MeasurementActionSet(Destroyable resources, ActionAttachment handler, ActionEntry<MeasurementAction>... actions)
   {
      // resources is the tracker that holds the helpers created for these actions.
      super(resources, actions);
      this.stateHolder = handler;
   }

   public ActionResult execute(ActionModifier action)
   {
      // The result is whatever the shared attachment returns for this modifier.
      return this.stateHolder.attach(action);
   }

   static MeasurementActionSet create(StateSource<MeasurementStateParameter> stateParameters,
                                      StateSource<MediaMeasurementParameter> measurements,
                                      ValueSource2<PaintedImagePosition> renderStyle,
                                      ObservableValue<InteractiveImageDisplayContext.State> imageState)
   {
      // Every helper wrapped in track is registered with this factory, which becomes the group's
      // resources.
      ButtonFactory factory = new ButtonFactory();
      ActionAttachment stateHolder = factory.track(new ActionAttachment());
      // A range modifier on the tape end, used only by TAPE_LENGTH.
      ActionModifier tappedUpAction = factory.track(new ParameterRangeModifier(measurements, MediaMeasurementParameter.TAPE_END));
      // A value modifier on the tape end, shared by END_TAPE and TAPE_DISTANCE.
      ActionModifier tappedDownAction = factory.track(new ParameterValueModifier(measurements, MediaMeasurementParameter.TAPE_END));
      // One display context over the image state, attached to every action except RESET_GRID_SIZE
      // and END_TAPE.
      ActionModifier display = factory.track(new ImageDisplayContext2(imageState));

      // The grid size moves in steps of 5 up and -5 down, and a directly set size passes through
      // nonNegative, so a request of -3 becomes 0. The same measurement source and render style
      // feed every grid and tape helper. START_TAPE gets its own tracked value modifier on the
      // tape start.
      return new MeasurementActionSet(factory, stateHolder,
            new ActionBase<MeasurementAction>(MeasurementAction.SHOW_GRID,
                  new StateCondition(MeasurementStateParameter.GRID_VISIBLE,
                        stateParameters),
                  display),
            new ActionBase<MeasurementAction>(MeasurementAction.INCREASE_GRID_SIZE,
                  new GridSizeUpdater(5, measurements, renderStyle),
                  display),
            new ActionBase<MeasurementAction>(MeasurementAction.DECREASE_GRID_SIZE,
                  new GridSizeUpdater(-5, measurements, renderStyle),
                  display),
            new GenericActionGroup<>(MeasurementAction.SET_GRID_SIZE,
                  new ParameterValueCondition(MediaMeasurementParameter.GRID_SIZE,
                        nonNegative, measurements),
                  display),
            new ActionBase<MeasurementAction>(MeasurementAction.RESET_GRID_SIZE,
                  new ParameterCondition(measurements,
                        MediaMeasurementParameter.GRID_SIZE)),
            new ActionBase<MeasurementAction>(MeasurementAction.SHOW_SCALE,
                  new StateCondition(MeasurementStateParameter.SCALE_VISIBLE,
                        stateParameters),
                  display),
            new GenericActionGroup<>(MeasurementAction.TAPE_LENGTH,
                  new TapeLengthExecution(measurements),
                  tappedUpAction,
                  stateHolder,
                  display),
            new ActionBase<MeasurementAction>(MeasurementAction.END_TAPE,
                  new TapeEndExecution(measurements),
                  tappedDownAction,
                  stateHolder),
            new GenericActionGroup<>(MeasurementAction.TAPE_DISTANCE,
                  new TapeDistanceCalculator(measurements, renderStyle),
                  tappedDownAction,
                  stateHolder,
                  display),
            new ActionBase<MeasurementAction>(MeasurementAction.START_TAPE,
                  new TapeStartExecution(measurements),
                  factory.track(new ParameterValueModifier(measurements, MediaMeasurementParameter.TAPE_START)),
                  stateHolder,
                  display),
            new ActionBase<MeasurementAction>(MeasurementAction.GRID_APPEARANCE,
                  new GridAppearanceActionExecution(measurements),
                  display));
   }

   /**
    * Clamps from below at zero: -3.0 becomes 0.0, while 12.5 stays 12.5. Math.max returns a double
    * that is boxed back to Double, and a null input throws when unboxed. As a static field it is
    * set when the class loads, before create can use it.
    */
   private final static Converter<Double, Double> nonNegative =
         new Converter<Double, Double>()
         {
            @Override
            public Double convert(Double valueDescription)
            {
               return Math.max(valueDescription, 0);
            }
         };
}
