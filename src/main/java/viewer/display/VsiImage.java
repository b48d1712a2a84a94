/*
 * Holds what the reader finds in a VSI file: a frame geometry for the whole image, a name, an
 * acquisition time, one overview stack and a list of detail layers. The reader fills it through
 * the protected setters and then hands it out as a VsiImageReader. open enables the overview and
 * each detail layer that is not yet enabled; close disables them all.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiDetailLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiImageReader;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiLayer;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiStack;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

class VsiImage implements VsiImageReader
{
    private static final Logger logger = Logger
        .getLogger(VsiImage.class);

    private FrameGeometry region;
    private String name;
    private long acquisitionTime;
    private VsiStack overview;
    /**
     * Mutable list that getStacks returns directly, so callers see later additions and removals.
     */
    private List<VsiDetailLayer> highResLayers = new LinkedList<VsiDetailLayer>();

    protected VsiImage(FrameGeometry region, String name, long acquisitionTime)
    {
        setRegion(region);
        this.name = name;
        this.acquisitionTime = acquisitionTime;
    }

    protected void setRegion(FrameGeometry region)
    {
        this.region = region;
    }

    @Override
    public FrameGeometry getMetadata()
    {
        return region;
    }

    @Override
    public VsiStack getMainStack()
    {
        return overview;
    }

    protected void setOverview(VsiStack layer)
    {
        overview = layer;
    }

    /**
     * The argument is stored as a VsiDetailLayer, so any CompositeImage added here must be one.
     */
    protected void addHighResLayer(CompositeImage image)
    {
        highResLayers.add(image);
    }

    protected void removeHighResLayer(VsiDetailLayer layer)
    {
        // Removes the first element equal to layer; nothing happens when it is absent.
        highResLayers.remove(layer);
    }

    @Override
    public List<VsiDetailLayer> getStacks()
    {
        return highResLayers;
    }

    @Override
    public List<VsiLayer> getLayers()
    {
        // A new list on each call: overview first when present, then the detail layers in
        // insertion order.
        List<VsiLayer> result = new LinkedList<VsiLayer>();
        if(overview != null) result.add(overview);
        result.addAll(highResLayers);
        return result;
    }

    @Override
    public void open() throws IOException, MScopeException
    {
        // Checking isEnabled skips layers that are already enabled, so open can be called more
        // than once.
        if(overview != null && !overview.isEnabled())
        {
            overview.enable();
        }
        for(VsiDetailLayer layer:highResLayers)
        {
            if(!layer.isEnabled())
            {
                layer.enable();
            }
        }
    }

    @Override
    public void close() throws IOException
    {
        if(overview != null)
        {
            overview.disable();
        }
        for(VsiDetailLayer layer:highResLayers)
        {
            layer.disable();
        }
    }

    @Override
    public long getAcquisitionTime()
    {
        return acquisitionTime;
    }
}
