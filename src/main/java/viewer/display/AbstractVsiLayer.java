/*
 * Base for VSI stacks that keeps a frame geometry, a stack index and a magnification fixed at
 * construction, plus an enabled flag that enable and disable switch. Subclasses inherit all
 * getters; the resolution is taken from the geometry's average scale, and toString joins the
 * geometry text with the magnification, e.g. "... @20.0x".
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack;

import java.io.IOException;

abstract class AbstractVsiLayer implements VsiStack
{
    private FrameGeometry region;
    private double magnification;
    private int index;
    private boolean enabled = false;

    protected AbstractVsiLayer(FrameGeometry region, int index, double magnification)
    {
        this.region = region;
        this.index = index;
        this.magnification = magnification;
    }

    @Override
    public void enable() throws MScopeException, IOException
    {
        // Only the flag changes; no file is touched here despite the declared exceptions, so
        // calling it repeatedly is harmless.
        enabled = true;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public void disable()
    {
        enabled = false;
    }

    @Override
    public int getLevelCount()
    {
        // Returns the index passed to the constructor as is; nothing is counted here.
        return index;
    }

    @Override
    public FrameGeometry getMetadata()
    {
        return region;
    }

    @Override
    public double getMagnification()
    {
        return magnification;
    }

    @Override
    public double getResolution()
    {
        return region.getAverageScale();
    }

    @Override
    public String toString()
    {
        return region.toString() + " @" + magnification + "x";
    }
}
