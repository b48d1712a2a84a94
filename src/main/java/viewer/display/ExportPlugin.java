package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;

import java.util.Map;

/**
 * Writes a derived version of an ingested image (for example a lighter, lower-quality copy).
 */
interface ExportPlugin
{
    /**
     * Exports the image.
     *
     * @param plugin the plugin whose settings drive the export
     * @param writerMeta metadata handed to the tile writer
     * @param record the record of the ingested image
     * @param image the opened image
     * @param quality the JPEG quality of the written tiles
     * @return true when the image was exported, false when this exporter does not handle it
     */
    boolean export(PluginBase plugin, Map<String, Object> writerMeta, ImageIngestRecord record, VirtualImage image,
            float quality) throws Exception;
}
