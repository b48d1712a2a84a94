/*
 * Ingester plugin that produces a light version of a slide by trying a fixed list of generators in
 * order and stopping at the first that reports success. When the plugin is disabled for the
 * record, it only sends an update notification for images that pass the eligibility checks.
 * Otherwise it drops the cached image and checks out a fresh one, then passes itself to each
 * generator as the settings source. It notifies the service on success and checks the image back
 * in at the end.
 */
package viewer.display;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImagePool;
import com.quatetix.mscope.emi.service.ingester.plugin.PluginUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This plugin generates a light version, using the first generator that handles the image.
 */
public class LightVersionPlugin extends PluginBase {
    private static final Logger logger = Logger.getLogger(LightVersionPlugin.class);
    /**
     * Order matters: generators are asked in this sequence and the first to return true wins. A
     * generator that throws ends the search, and its exception leaves execute.
     */
    private static final List<LightVersionGenerator> plugins = Arrays.asList(
            new ISyntaxLightPlugin(),
            new SvsLightPlugin(),
            new ScanScopeLightPlugin(),
            new MrxsLightPlugin(),
            new Jp2LightPlugin()
    );

    @Override
    public void execute(Map<String, Object> parameters) throws Exception {
        ImageIngestRecord ingestRecord = PluginUtils.getRecord(parameters);
        if (!PluginUtils.isEnabledFor(ingestRecord, settings)) {
            // Still send the update notification for eligible images
            if (VirtualImageChecks.isEligibleName(ingestRecord.getName())) {
                VirtualImage image = null;
                try {
                    // The image is checked out only to test eligibility, and the finally block
                    // checks it back in even if the notification throws.
                    image = VirtualImagePool.getInstance().checkOutWithScale(ingestRecord.getSourceFile(), -1, false);
                    if (VirtualImageChecks.isEligible(image)) {
                        WsClientFactory.createService(getContext().getServiceUrl()).notifyUpdate(ingestRecord.getName());
                    }
                } finally {
                    if (image != null) {
                        VirtualImagePool.getInstance().checkInImage(image);
                    }
                }
            }
            return;
        }

        logger.info("Light version plugin: generating light version for slide ["
                + ingestRecord.getName() + "]");

        // Quality defaults to 0.8 when the setting is absent and is passed unchanged to every
        // generator.
        final float quality = settings.get("Quality", 0.8F);
        VirtualImage image = null;
        try {
            // Drop the cached image first, so that a fresh one is opened
            VirtualImagePool.getInstance().closeCachedImage(ingestRecord.getSourceFile());

            image = VirtualImagePool.getInstance().checkOutWithScale(ingestRecord.getSourceFile(), -1, false);

            for (LightVersionGenerator plugin : plugins) {
                if (plugin.generateLightVersion(this, parameters, ingestRecord, image, quality)) {
                    logger.info("Light version plugin: generated light version for slide ["
                            + ingestRecord.getName() + "]");

                    // Notification is skipped when no service URL is configured. A failed
                    // notification is only logged, so the generated light version still counts.
                    if (!TextUtils.isBlank(getContext().getServiceUrl())) {
                        try {
                            WsClientFactory.createService(getContext().getServiceUrl()).notifyUpdate(ingestRecord.getName());
                        } catch (Exception ex) {
                            logger.error("Light version plugin notification failed", ex);
                        }
                    }
                    break;
                }
            }
        } finally {
            if (image != null) {
                try {
                    VirtualImagePool.getInstance().checkInImage(image);
                    // After check-in the cached entry is closed again; a failure here is logged
                    // rather than thrown.
                    VirtualImagePool.getInstance().closeCachedImage(ingestRecord.getSourceFile());
                } catch (Exception ex) {
                    logger.error("Unable to checkin virtual image.", ex);
                }
            }
        }
    }
}
