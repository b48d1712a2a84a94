/*
 * Tree node with neither name nor label, keeping the base defaults of no media set and no
 * collection.
 */
package viewer.display;

public class EmptyMediaSetNode extends MediaSetNode
{
    public EmptyMediaSetNode()
    {
        super(null, null);
    }
}
