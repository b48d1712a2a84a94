package viewer.display;

import java.util.Map;

import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;

/**
 * Generates the light version of a Zeiss MRXS slide with the Zeiss SDK exporter ({@link LightVersionExporter}).
 */
public class MrxsLightPlugin implements LightVersionGenerator {

    private final LightVersionExporter exporter = new LightVersionExporter();

    @Override
    public boolean generateLightVersion(PluginBase plugin, Map<String, Object> parameters, ImageIngestRecord record,
                                        VirtualImage image, float quality) throws Exception {
        return exporter.export(plugin, parameters, record, image, quality);
    }
}
