package viewer.display;

/**
 * A part of the viewer display (the viewer, a cell, an image display): it reports the errors met while
 * showing its media.
 */
public interface DisplayComponent extends ErrorHandler
{
}
