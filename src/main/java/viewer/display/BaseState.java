package viewer.display;

/**
 * A base implementation of the MouseState interface.
 */

abstract class BaseState implements MouseState
{
}
