/*
 * Base tree node that holds a fixed name and label. By default it carries no media set and is not
 * a collection, and subclasses override both.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;

public abstract class MediaSetNode implements MediaSetTreeNode
{
    private String name;
    private String label;

    protected MediaSetNode(String name, String label)
    {
        this.label = label;
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public MediaSetItem getMediaSet()
    {
        return null;
    }

    @Override
    public boolean isCollection()
    {
        return false;
    }
}
