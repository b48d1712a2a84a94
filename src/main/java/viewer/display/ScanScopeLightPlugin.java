package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.type.mikroscan.MikroScanImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Generates the light version of the scanner formats whose tiles are written again at the lower quality by the
 * {@link LowQualityTileGenerator} (Hamamatsu, ViewsIQ, DICOM, Zeiss, BioView, Bacus, MikroScan and IDEXX fecal
 * smear slides); Aperio SVS slides are left to the {@link SvsLightPlugin}.
 */
public class ScanScopeLightPlugin implements LightVersionGenerator {

    private static final Logger LOG = Logger.getLogger(ScanScopeLightPlugin.class);

    @Override
    public boolean generateLightVersion(PluginBase plugin, Map<String, Object> parameters, ImageIngestRecord record,
                                        VirtualImage image, float quality) throws Exception {
        if (!isScannerFormat(image)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Cannot run the scanner light version plugin for slide [" + record.getName() + "]");
            }
            return false;
        }
        new LowQualityTileGenerator(quality).retile(image, record.getSourceFile());
        return true;
    }

    private static boolean isScannerFormat(VirtualImage image) throws Exception {
        if (image instanceof ZeissImage2 || image instanceof BioViewImage || image instanceof BacusCwsImage
            || image instanceof MikroScanImage || image instanceof IdexxFecalSmearImage) {
            return true;
        }
        String format = image.getFormatName();
        return (VirtualImageUtils.ImageType.HAMAMATSU.getFormat().equals(format)
                && VirtualImageUtils.ImageType.HAMAMATSU.getManufacturer().equals(image.getImageId()))
            || VirtualImageUtils.ImageType.VIEWSIQ.getFormat().equals(format)
            || VirtualImageUtils.ImageType.DICOM.getFormat().equals(format);
    }
}
