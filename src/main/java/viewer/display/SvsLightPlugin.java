package viewer.display;

import java.util.Map;

import org.apache.log4j.Logger;

import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

/**
 * Generates the light version of an Aperio SVS slide: its tiles written again at the lower quality
 * ({@link LowQualityTileGenerator}).
 */
public class SvsLightPlugin implements LightVersionGenerator {

    private static final Logger LOG = Logger.getLogger(SvsLightPlugin.class);

    @Override
    public boolean generateLightVersion(PluginBase plugin, Map<String, Object> parameters, ImageIngestRecord record,
                                        VirtualImage image, float quality) throws Exception {
        if (!image.hasAssociatedImage(VirtualImageUtils.ImageType.APERIO_SVS.getFormat())) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Cannot run the SVS light version plugin for slide [" + record.getName() + "]");
            }
            return false;
        }
        new LowQualityTileGenerator(quality).retile(image, record.getSourceFile());
        return true;
    }
}
