/*
 * Ingester plugin that renders a slide's thumbnails and those of its sub images, either locally or
 * by queueing a request for a remote server. execute picks the path from the ExecuteRemotely
 * parameter or setting. The remote path packs the file name and any clipping region and rotation
 * into a single name-value DTO and queues it. The local path checks the image out of the pool and
 * skips formats whose thumbnails come from their light version. It then rebuilds the clipping
 * bounds from the parameters, runs two memory checks, and passes the rendered images to
 * generateThumbnail for each named size.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.media.ThumbnailSpec;
import com.quatetix.mscope.common.util.SerialNameValuePair;
import com.quatetix.mscope.common.util.ThumbnailSizes;
import com.quatetix.mscope.emapiclient.remoteplugin.persistence.RemotePluginDto;
import com.quatetix.mscope.emapiclient.remoteplugin.persistence.exceptions.QueueRequestAlreadyExistsException;
import com.quatetix.mscope.emapiclient.remoteplugin.persistence.exceptions.QueueServiceNotAvailableException;
import com.quatetix.mscope.emi.service.ingester.plugin.PluginUtils;
import com.quatetix.mscope.ems.imaging.virtual.ImageFileInfo;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImagePool;
import com.quatetix.mscope.ems.imaging.virtual.type.mikroscan.MikroScanImage;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopejar.MScopeJarImage;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.decoding.DecoderChain;
import com.quatetix.mscope.imaging.decoding.MemoryChecker;
import com.quatetix.mscope.imaging.util.ImageSelections;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kdu_jni.KakaduNativeLibraryLoader;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * This class generates the thumbnails and the subimage thumbnails of an image, 
 * either locally or by sending a request to the remote server.
 */
public class ThumbnailPlugin extends ThumbnailGenerator {
    private static final Logger logger = Logger.getLogger(ThumbnailPlugin.class);

    @Override
    public void execute(final Map<String, Object> parameters) throws Exception {
        // prepare runs before the enabled check, so it also happens for records this plugin then
        // ignores.
        super.prepare(parameters);
        final ImageIngestRecord ingestRecord = PluginUtils.getRecord(parameters);
        
        if (!PluginUtils.isEnabledFor(ingestRecord, settings))
            return;

        // See if the generation of thumbnails for the image is to be processed on the remote server
        final Object remoteValue = parameters.get("ExecuteRemotely");
        // A String parameter overrides the setting and is parsed with Boolean.valueOf, so only a
        // case-insensitive "true" enables remote mode. Any non-String value, such as a Boolean,
        // falls back to the ExecuteRemotely setting, which defaults to false.
        boolean executeRemotely = remoteValue != null && remoteValue instanceof String
            ? Boolean.valueOf((String)remoteValue)
            : settings.get("ExecuteRemotely", false);
        if (executeRemotely) {
            sendRemoteRequest(ingestRecord, parameters);
        } else {
            generateLocal(ingestRecord, parameters);
        }
    }

    private void sendRemoteRequest(ImageIngestRecord ingestRecord, Map<String, Object> parameters) throws QueueServiceNotAvailableException, QueueRequestAlreadyExistsException {
        logger.info("Sending remote request to generate thumbnail for: " + ingestRecord.getName());
        List<RemotePluginDto> dtos = buildRemoteRequest(ingestRecord.getName(), parameters);
        // The queue service is looked up from the Spring ApplicationContext carried in the
        // parameters, so that entry must be present.
        MediaServerApi queueService = (MediaServerApi) ((ApplicationContext) parameters.get("ApplicationContext")).getBean("mscMediaServerApiImpl");
        // Every request is queued with the same fixed priority of 300.
        final int priority = 300;
        queueService.queueRequest(priority, dtos);
    }

    private List<RemotePluginDto> buildRemoteRequest(String name, Map<String, Object> parameters) {
        // Build DTO RemotePluginDto
        RemotePluginDto dto = new RemotePluginDto();

        dto.setName("GenerateThumbnailsIngesterPlugin");

        // Set the parameters
        List<SerialNameValuePair> list = new ArrayList<SerialNameValuePair>(13); // At most 13 parameters
        list.add(new SerialNameValuePair("filename", name));
        // ExecuteRemotely is sent as "false", so if the request reaches this class's execute it
        // takes the local branch instead of queueing again.
        list.add(new SerialNameValuePair("ExecuteRemotely", String.valueOf(false)));

        // Clipping values are copied with String.valueOf, so an absent key is sent as the text
        // "null".
        if (parameters.get("clipping") != null) {

            list.add(new SerialNameValuePair("mediaId", String.valueOf(parameters.get("mediaId"))));
            list.add(new SerialNameValuePair("clipping", String.valueOf(parameters.get("clipping"))));

            list.add(new SerialNameValuePair("roi.x", String.valueOf(parameters.get("roi.x"))));
            list.add(new SerialNameValuePair("roi.y", String.valueOf(parameters.get("roi.y"))));
            list.add(new SerialNameValuePair("roi.width", String.valueOf(parameters.get("roi.width"))));
            list.add(new SerialNameValuePair("roi.height", String.valueOf(parameters.get("roi.height"))));

            // The bounding-box values and rotation are sent only for a nonzero rotation, matching
            // generateLocal, which reads bb.roi.* only in that case.
            double rotation = getRotation(parameters);
            if (rotation != 0) {
                list.add(new SerialNameValuePair("bb.roi.x", String.valueOf(parameters.get("bb.roi.x"))));
                list.add(new SerialNameValuePair("bb.roi.y", String.valueOf(parameters.get("bb.roi.y"))));
                list.add(new SerialNameValuePair("bb.roi.width", String.valueOf(parameters.get("bb.roi.width"))));
                list.add(new SerialNameValuePair("bb.roi.height", String.valueOf(parameters.get("bb.roi.height"))));

                list.add(new SerialNameValuePair("rotation", String.valueOf(rotation)));
            }
        }

        dto.setParameters(list);

        return Arrays.asList(dto);
    }

    /**
     * An absent or blank rotation counts as 0. Any other text must parse as a double, or
     * Double.valueOf throws NumberFormatException.
     */
    private static double getRotation(Map<String, Object> parameters) {
        double rotation = 0D;
        Object rotationObj = parameters.get("rotation");
        if (rotationObj != null) {
            String rotationStr = String.valueOf(rotationObj);
            if (!TextUtils.isBlank(rotationStr)) // If it is blank, then rotation is 0
                rotation = Double.valueOf(rotationStr);
        }
        return rotation;
    }

    private void generateLocal(ImageIngestRecord record, Map<String, Object> parameters) throws Exception {
        final File originalFile = record.getSourceFile();
        // A null image only logs a warning. A non-null one is checked back in by the finally block
        // on every path, including the early skips below.
        VirtualImage image = VirtualImagePool.getInstance().checkOutWithScale(originalFile, -1, true);
        if (image != null) {
            try {
                if (image.hasAssociatedImage(VirtualImageUtils.ImageType.JPEG2K.getFormat())) {
                    // JPEG2000 images need the native Kakadu libraries; without them the run
                    // fails, with the loader's last error in the message.
                    if (!KakaduNativeLibraryLoader.isKakaduAvailable()) {
                        throw new UnsupportedOperationException("Generation of thumbnails for JPEG2000 files is not supported "
                                + "- Kakadu libraries are currently unavailable: "
                                + KakaduNativeLibraryLoader.getLastException());
                    }
                }

                // Skip Bacus images without multiple layers, their thumbnails come from the light version.
                if (image.hasAssociatedImage(VirtualImageUtils.ImageType.BACUS.getFormat())) {
                    // The skip depends on the instanceof test, so a Bacus-flagged image of another
                    // class is not skipped and gets thumbnails here.
                    if ((image instanceof BacusCwsImage) && !((BacusCwsImage) image).hasMultipleLayers()) {
                        logger.info("Thumbnail generation skipped for Bacus Original Layer, will be generated using light version");
                        return;
                    }
                }

                // Skip BioView images without multiple layers, their thumbnails come from the light version.
                if (image.hasAssociatedImage(VirtualImageUtils.ImageType.BIOVIEW.getFormat())) {
                    if ((image instanceof BioViewImage) && !((BioViewImage) image).hasMultipleLayers()) {
                        logger.info("Thumbnail generation skipped for BioView Original Layer, will be generated using light version");
                        return;
                    }
                }
                
                // Skip single layered MikroScan images, their thumbnails come from the light version.
                if (image.hasAssociatedImage(VirtualImageUtils.ImageType.MIKROSCAN.getFormat())) {
                    if ((image instanceof MikroScanImage) && !((MikroScanImage)image).isMultiLayer()) {
                        logger.info("Thumbnail generation skipped for MikroScan Original Layer, will be generated using light version");
                        return;
                    }
                }
                
                // Skip IDEXX fecal smear images without dynamic layers, their thumbnails come from the light version.
                if (image.hasAssociatedImage(VirtualImageUtils.ImageType.IDEXX_FS.getFormat())) {
                    if ((image instanceof IdexxFecalSmearImage) && !((IdexxFecalSmearImage)image).hasDynamicLayers()) {
                        logger.info("Thumbnail generation skipped for IDEXX Fecal Smear image, will be generated using light version");
                        return;
                    }
                }
                
                // Images flagged as unsupported get no thumbnails at all.
                if(image.hasAssociatedImage(VirtualImageUtils.ImageType.UNSUPPORTED.getFormat())){
                    logger.info("Thumbnail generation skipped for Unsupported Media");
                    return;
                }
                
                // The clipping roi Bounds are created from the Parameters
                Bounds clippingRoi = Bounds.EMPTY;
                Bounds backBuffRoi = Bounds.EMPTY;
                String mediaId = null;
                double rotation = 0;

                // Clipping is opt-in: without a clipping parameter both bounds stay Bounds.EMPTY,
                // rotation stays 0 and mediaId stays null. With it, all roi.* values must be
                // present and numeric, because String.valueOf turns a missing value into "null"
                // and parseDouble throws.
                if (parameters.get("clipping") != null) {
                    String sx = String.valueOf(parameters.get("roi.x"));
                    String sy = String.valueOf(parameters.get("roi.y"));
                    String sWidth = String.valueOf(parameters.get("roi.width"));
                    String sHeight = String.valueOf(parameters.get("roi.height"));
                    double x = Double.parseDouble(sx);
                    double y = Double.parseDouble(sy);
                    double width = Double.parseDouble(sWidth);
                    double height = Double.parseDouble(sHeight);

                    clippingRoi = new Bounds(x, y, width, height);

                    rotation = getRotation(parameters);
                    // The bb.roi.* bounds are read only when the region is rotated and stay EMPTY
                    // otherwise; they become the second bounds given to renderRegion.
                    if (rotation != 0) {
                        sx = String.valueOf(parameters.get("bb.roi.x"));
                        sy = String.valueOf(parameters.get("bb.roi.y"));
                        sWidth = String.valueOf(parameters.get("bb.roi.width"));
                        sHeight = String.valueOf(parameters.get("bb.roi.height"));

                        x = Double.parseDouble(sx);
                        y = Double.parseDouble(sy);
                        width = Double.parseDouble(sWidth);
                        height = Double.parseDouble(sHeight);

                        backBuffRoi = new Bounds(x, y, width, height);
                    }
                    mediaId = String.valueOf(parameters.get("mediaId"));
                }

                generateThumbnails(record, originalFile, image, clippingRoi, backBuffRoi, rotation, mediaId);
            } finally {
                VirtualImagePool.getInstance().checkInImage(image);
            }
        } else {
            logger.warn("Couldn't get image for thumbnail generation: " + originalFile.getAbsolutePath());
        }
    }

    private void generateThumbnails(ImageIngestRecord record, File sourceFile, VirtualImage image, Bounds clippingRoi, Bounds backBuffRoi, double rotation, String mediaId) throws MScopeException, IOException {
        logger.info("Generating thumbnail: [File=" + record.getName() + "]");

        ExtendedSlideLevel slideImage = VirtualSlideFactory.create(image.getPhysicalSlide(), clippingRoi);

        // The first memory check passes the last level's pixel count to hasEnoughMemory, so levels
        // under 25,000,000 pixels always pass. A failure abandons the run with an error log rather
        // than an exception.
        if (!hasEnoughMemory(((SlideZoomLevel) slideImage.getLastLevel()).getSize().getPixelCount())) {
            logger.error("Not enough memory to generate thumbnails for image with "
                    + ((SlideZoomLevel) slideImage.getLastLevel()).getSize().getPixelCount() + " pixels");
            return;
        }

        final ImageSize slideSize = slideImage.getSlideSize();

        // The second check estimates decoder memory for the slide size. It applies only when the
        // image exceeds ResolutionThreshold (default 1310720) and memory is short; then
        // ensureMemory is tried once and the check repeated before giving up.
        final long reqBytes = DecoderChain.estimateMemory(image.getFormatName(), slideSize.getWidth(), slideSize.getHeight());

        if (VirtualImageUtils.isLargerThan(image, settings.get("ResolutionThreshold", Long.valueOf(1310720L)).longValue())
                && !MemoryChecker.hasEnoughMemory(reqBytes)) {
            MemoryChecker.ensureMemory(image.getFormatName(), slideSize.getWidth(), slideSize.getHeight());
            if (!MemoryChecker.hasEnoughMemory(reqBytes)) {
                logger.error("Not enough memory to generate thumbnails: [Needed="
                        + MemoryChecker.withOverhead(reqBytes) / 1024L + "kb]");
                return;
            }
        }

        File defLocation = sourceFile;
        // Thumbnails are placed by the image's own file for file-backed images, except
        // MScopeJarImage, which keeps the record's source file.
        if (image instanceof ImageFileInfo && !(image instanceof MScopeJarImage)) {
            defLocation = ((ImageFileInfo) image).getFile();
        }
        boolean overwrite = settings.get("Overwrite", true);

        Iterable<ImageSize> sizes = ThumbnailSizes.getAdditionalSizes();

        // A single default-size render with the clipping bounds feeds both applet thumbnails. It
        // is also used for the additional sizes unless a rotation is set.
        BufferedImage srcImg = renderImage(image, ImageSelections.getDefault(),
                ThumbnailSizes.getDefaultSize(), clippingRoi);

        BufferedImage regionImg = srcImg;
        // With a rotation, the additional sizes come from a separate render of the rotated region,
        // built from both bounds and MediaSource.fromAngle.
        if (0 != rotation) {
            regionImg = renderRegion(image, ImageSelections.getDefault(),
                    ThumbnailSizes.getDefaultSize(), clippingRoi, backBuffRoi,
                    MediaSource.fromAngle(rotation));
        }

        for (String thumbFormat : new String[]{"applet", "applet128"}) {
            // The applet and applet128 sizes are fitted to the slide's width and height and are
            // always drawn from the unrotated render.
            ImageSize applet = ThumbnailSizes.fitSize(new ThumbnailSpec(thumbFormat),
                    slideSize.getWidth(), slideSize.getHeight());
            generateThumbnail(srcImg, defLocation, ThumbnailSizes.nameFor(thumbFormat),
                    applet, overwrite, false, mediaId);
        }

        for (ImageSize sz : sizes) {
            generateThumbnail(regionImg, defLocation, ThumbnailSizes.nameFor(sz), sz, overwrite, true, mediaId);
        }

        // Each sub image is rendered without clipping at the sub-image size. It is then written
        // once fitted to the subimage spec and once per additional size; a missing sub image only
        // logs a warning.
        if (image instanceof SubImageProvider) {
            final SubImageProvider provider = (SubImageProvider) image;
            for (SubImageType type : provider.getSubImageTypes()) {
                final VirtualImage sub = provider.getSubImage(type);
                if (sub != null) {
                    final BufferedImage sadnails = renderImage(sub, ImageSelections.getDefault(),
                            ThumbnailSizes.getSubImageSize(), Bounds.EMPTY);
                    final ImageSize subSize = sub.getPhysicalSlide().getSlideSize();
                    final ImageSize small = ThumbnailSizes.fitSize(new ThumbnailSpec("subimage"),
                            subSize.getWidth(), subSize.getHeight());
                    generateThumbnail(sadnails, defLocation, ThumbnailSizes.nameFor(type),
                            small, overwrite, false, mediaId);

                    for (ImageSize size : sizes) {
                        generateThumbnail(sadnails, defLocation, ThumbnailSizes.nameFor(type, size),
                                size, overwrite, true, mediaId);
                    }
                } else {
                    logger.warn("Cannot create subimages for " + type + "-image of " + record.getName());
                }
            }
        }
    }

    /**
     * The argument is compared directly with byte limits: below 25,000,000 it passes; otherwise
     * six times the value must fit in availableMemory. For 50,000,000 the limit is 300,000,000,
     * and while it does not fit, up to three System.gc calls run before the final comparison.
     */
    private static boolean hasEnoughMemory(long reqBytes) {
        // Small images are always accepted
        if (reqBytes < 25000000) {
            return true;
        }

        final long reqFreeSpaceLimit = 6 * reqBytes;
        if (reqFreeSpaceLimit > availableMemory()) {
            for (int i = 0; i < 3 && reqFreeSpaceLimit > availableMemory(); i++) { // At most 3 garbage collections
                logger.debug("Starting garbage collection");
                final long sys = System.currentTimeMillis();
                System.gc();
                logger.debug("Execution completed in " + (System.currentTimeMillis() - sys) + "ms");
            }
        }

        return reqFreeSpaceLimit < availableMemory();
    }

    private static long availableMemory() {
        final Runtime rt = Runtime.getRuntime();
        // Computes the heap that can still be obtained: the room to grow from the current total to
        // the maximum, plus free space in the current heap. For example, max 1024 MB, total 512 MB
        // and free 100 MB give 612 MB.
        return rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
    }
}
