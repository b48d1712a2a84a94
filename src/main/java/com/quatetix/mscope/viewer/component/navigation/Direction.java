package com.quatetix.mscope.viewer.component.navigation;

/**
 * A direction of panning on the screen.
 */
public enum Direction
{
    UP,
    DOWN,
    LEFT,
    RIGHT;

    /**
     * @return the opposite direction (panning in microscope mode moves the stage, so the view moves the other way)
     */
    public Direction inverted()
    {
        switch (this)
        {
            case UP:
                return DOWN;
            case DOWN:
                return UP;
            case LEFT:
                return RIGHT;
            default:
                return LEFT;
        }
    }
}
