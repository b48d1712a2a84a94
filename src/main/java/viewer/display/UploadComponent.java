package viewer.display;

import com.quatetix.mscope.commonviewer.component.media.data.MediaItem;
import com.quatetix.mscope.uploadtool.view.upload.ActionSetFactory;

/**
 * The upload tool as its views see it: the list of media to upload, the upload of each, and the actions of the
 * rows.
 */
public interface UploadComponent {

    UploadModel getUploadModel();

    ItemRegistry getItemRegistry();

    ActionSetFactory getActionSetFactory();

    /**
     * Finds the upload of a media item of the list.
     */
    interface ItemRegistry {

        UploadItem getItem(MediaItem media);
    }
}
