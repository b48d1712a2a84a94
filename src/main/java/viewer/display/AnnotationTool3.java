package viewer.display;

/**
 * Base of a tool added to an image display (annotation editing, region selection): it is identified by
 * its name, and its listeners hear when it is switched on or off.
 */
public abstract class AnnotationTool3 extends ImageRendererBase<AnnotationTool3>
{
    private volatile boolean active = true;
    private volatile boolean dragging = false;

    /** The name that identifies the tool. */
    public abstract String getName();

    /** Whether the tool takes part in the interaction with the display. */
    public boolean isActive()
    {
        return active;
    }

    /** Switches the tool on or off; the listeners are told of a change. */
    public void setActive(boolean active)
    {
        if (this.active != active)
        {
            this.active = active;
            notifyListeners(this);
        }
    }

    /** Records whether the user drags a handle of the tool; the listeners are told of a change, so the display repaints. */
    protected void updateDragging(boolean dragging)
    {
        if (this.dragging != dragging)
        {
            this.dragging = dragging;
            notifyListeners(this);
        }
    }
}
