package viewer.display;

import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;
import com.quatetix.mscope.commonviewer.component.media.data.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the slides that a launcher's scans find under the media root into the media model, one media item per
 * slide file (named by its path below the root), as they are found.
 */
public class ScanPipeline implements SlideScanner.Listener {

    private static final String SOURCE = "pipeline";

    private final MediaModelImpl mediaModel;
    private final MessageBus messageBus;
    private final File mediaRoot;
    private final List<MediaBox> media = new ArrayList<MediaBox>();

    /**
     * @param mediaModel the model filled; a {@link MediaModelImpl}
     * @throws IllegalArgumentException when the model cannot be filled
     */
    public ScanPipeline(ScanLauncher launcher, MediaModel mediaModel, MessageBus messageBus, File mediaRoot) {
        if (!(mediaModel instanceof MediaModelImpl)) {
            throw new IllegalArgumentException("Cannot fill media model " + mediaModel);
        }
        this.mediaModel = (MediaModelImpl) mediaModel;
        this.messageBus = messageBus;
        this.mediaRoot = mediaRoot.getAbsoluteFile();
        launcher.addListener(this);
    }

    @Override
    public void onSlideFound(File slide) {
        List<MediaBox> current;
        synchronized (media) {
            media.add(new MediaItem(slide, nameOf(slide), slide.lastModified()));
            current = new ArrayList<MediaBox>(media);
        }
        mediaModel.setState(mediaRoot, current);
    }

    @Override
    public void onScanFinished(File root, int slides) {
        List<MediaBox> current;
        synchronized (media) {
            current = new ArrayList<MediaBox>(media);
        }
        mediaModel.setState(mediaRoot, current);
        messageBus.info(SOURCE, current.size() + " slides under " + mediaRoot.getAbsolutePath());
    }

    private String nameOf(File slide) {
        String root = mediaRoot.getPath();
        String path = slide.getAbsolutePath();
        if (path.startsWith(root + File.separator)) {
            return path.substring(root.length() + 1);
        }
        return slide.getName();
    }
}
