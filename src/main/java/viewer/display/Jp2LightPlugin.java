package viewer.display;

import com.quatetix.mscope.ems.imaging.tool.retiling.SimpleRetileTool;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generates the light version of a JPEG 2000 image: every level of it written again as JPEG tiles of the lower
 * quality into the mscopedir sidecar of the image ({@link SimpleRetileTool}).
 */
public class Jp2LightPlugin implements LightVersionGenerator {

    private static final Logger LOG = Logger.getLogger(Jp2LightPlugin.class);

    @Override
    public boolean generateLightVersion(PluginBase plugin, Map<String, Object> parameters, ImageIngestRecord record,
                                        VirtualImage image, float quality) throws Exception {
        if (!image.hasAssociatedImage(VirtualImageUtils.ImageType.JPEG2K.getFormat())) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Cannot run the JPEG 2000 light version plugin for slide [" + record.getName() + "]");
            }
            return false;
        }
        SimpleRetileTool.retile(record.getSourceFile(), quality);
        return true;
    }
}
