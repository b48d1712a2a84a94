package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;

import java.util.Map;

/**
 * Makes the light version (the lower quality tiles) of the slides of one kind, for the light version plugin.
 */
public interface LightVersionGenerator {

    /**
     * Makes the light version of the slide, when it is of the generator's kind.
     *
     * @param plugin the plugin running the generator (its settings)
     * @param parameters the parameters of the plugin run
     * @param record the ingested slide
     * @param image the slide, opened
     * @param quality the JPEG quality of the light version
     * @return whether the light version was made (false: the slide is not of the generator's kind)
     */
    boolean generateLightVersion(PluginBase plugin, Map<String, Object> parameters, ImageIngestRecord record,
            VirtualImage image, float quality) throws Exception;
}
