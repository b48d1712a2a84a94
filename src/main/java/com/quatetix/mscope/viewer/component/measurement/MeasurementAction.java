package com.quatetix.mscope.viewer.component.measurement;

import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionSet;
import viewer.display.GenericActionContext;
import viewer.display.LocatedAction;
import viewer.display.LocatedActionContext;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.RelativeLocation;

/**
 * The actions of the measurement component: grid, scale bar and tape.
 */
public enum MeasurementAction
{
    TOGGLE_GRID,
    GRID_SIZE_UP,
    GRID_SIZE_DOWN,
    GRID_SIZE,
    GRID_SIZE_RESET,
    GRID_STYLE,
    TOGGLE_SCALE,
    TAPE_BEGIN,
    TAPE_FINISH,
    TAPE_PRESS,
    TAPE_DRAG;

    /** Shows or hides the grid. */
    public static final ActionContext<MeasurementAction> SHOW_GRID =
        new SimpleActionContext<MeasurementAction>(TOGGLE_GRID);

    /** Widens the grid by a few screen pixels. */
    public static final ActionContext<MeasurementAction> INCREASE_GRID_SIZE =
        new SimpleActionContext<MeasurementAction>(GRID_SIZE_UP);

    /** Narrows the grid by a few screen pixels. */
    public static final ActionContext<MeasurementAction> DECREASE_GRID_SIZE =
        new SimpleActionContext<MeasurementAction>(GRID_SIZE_DOWN);

    /** Sets the grid spacing in micrometres. */
    public static final GenericActionContext<Double, MeasurementAction> SET_GRID_SIZE =
        new LocatedActionContext<Double, MeasurementAction>(GRID_SIZE);

    /** Goes back to the default grid spacing of the scale. */
    public static final ActionContext<MeasurementAction> RESET_GRID_SIZE =
        new SimpleActionContext<MeasurementAction>(GRID_SIZE_RESET);

    /** Switches between the standard grid and the England Finder grid. */
    public static final ActionContext<MeasurementAction> GRID_APPEARANCE =
        new SimpleActionContext<MeasurementAction>(GRID_STYLE);

    /** Shows or hides the scale bar. */
    public static final ActionContext<MeasurementAction> SHOW_SCALE =
        new SimpleActionContext<MeasurementAction>(TOGGLE_SCALE);

    /** Clears the tape, so that the next press starts a new one. */
    public static final ActionContext<MeasurementAction> START_TAPE =
        new SimpleActionContext<MeasurementAction>(TAPE_BEGIN);

    /** Removes the tape being drawn. */
    public static final ActionContext<MeasurementAction> END_TAPE =
        new SimpleActionContext<MeasurementAction>(TAPE_FINISH);

    /** Starts a tape at a location of the image. */
    public static final GenericActionContext<RelativeLocation, MeasurementAction> TAPE_LENGTH =
        new LocatedActionContext<RelativeLocation, MeasurementAction>(TAPE_PRESS);

    /** Moves the end of the tape to a location of the image and measures it. */
    public static final GenericActionContext<RelativeLocation, MeasurementAction> TAPE_DISTANCE =
        new LocatedActionContext<RelativeLocation, MeasurementAction>(TAPE_DRAG);

    /** The declaration of all the actions. */
    public static final ActionSet<MeasurementAction> ACTION_SET =
        new ActionSet<MeasurementAction>(
            Destroyable.NONE,
            new ActionEntry<MeasurementAction>(SHOW_GRID),
            new ActionEntry<MeasurementAction>(INCREASE_GRID_SIZE),
            new ActionEntry<MeasurementAction>(DECREASE_GRID_SIZE),
            new LocatedAction<Double, MeasurementAction>(SET_GRID_SIZE),
            new ActionEntry<MeasurementAction>(RESET_GRID_SIZE),
            new ActionEntry<MeasurementAction>(GRID_APPEARANCE),
            new ActionEntry<MeasurementAction>(SHOW_SCALE),
            new ActionEntry<MeasurementAction>(START_TAPE),
            new ActionEntry<MeasurementAction>(END_TAPE),
            new LocatedAction<RelativeLocation, MeasurementAction>(TAPE_LENGTH),
            new LocatedAction<RelativeLocation, MeasurementAction>(TAPE_DISTANCE));
}
