package viewer.display;

import java.awt.image.BufferedImage;

import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;
import com.quatetix.mscope.commonviewer.component.media.data.MediaStatusType;

/**
 * The upload of one media file: the file's upload state as the list shows it, and the context its actions act on.
 */
public interface UploadItem {

    Media getMedia();

    UploadContext getContext();

    /**
     * The upload state of a media file.
     */
    interface Media {

        String getName();

        BufferedImage getThumbnail();

        MediaStatusType getStatus();

        /**
         * @return the part uploaded, in percent (0 to 100)
         */
        int getProgress();

        /**
         * @return the estimated time left, in seconds
         */
        long getRemainingSeconds();

        /**
         * @return the time the upload has run, in seconds
         */
        long getElapsedSeconds();

        /**
         * @return the message of the last failure, null or empty when none
         */
        String getMessage();

        void addListener(MediaBox.MediaBoxListener listener);

        void removeListener(MediaBox.MediaBoxListener listener);
    }
}
