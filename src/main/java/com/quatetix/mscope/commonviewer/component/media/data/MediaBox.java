package com.quatetix.mscope.commonviewer.component.media.data;

import viewer.display.Notifiers;
import viewer.display.ProgressTracker;

import com.quatetix.mscope.commonviewer.common.model.event.ModelChangeEvent;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * A media file offered for upload, as the upload list shows it: the file, its thumbnail and name, and its upload
 * status. Listeners are told when any of it changes.
 */
public interface MediaBox {

    /** Listens to the changes of a media item. */
    interface MediaBoxListener {

        /** Delivers the change events of a media item to its listeners. */
        Notifiers.Notifier<MediaBoxListener, Object> DEFAULT =
            new Notifiers.AbstractNotifier<MediaBoxListener, Object>() {
                @Override
                public void deliver(MediaBoxListener recipient, ModelChangeEvent<Object> message) {
                    recipient.onMediaBoxEvent(message);
                }
            };

        void onMediaBoxEvent(ModelEvent2 event);
    }

    File getFile();

    /**
     * @return the size of the file in bytes
     */
    default long getSize() {
        return getFile().length();
    }

    /**
     * @return the thumbnail, a placeholder while there is none
     */
    BufferedImage getThumbnail();

    boolean hasThumbnail();

    String getName();

    /**
     * @return the label shown next to the item, null for none
     */
    String getLabel();

    MediaStatusType getStatus();

    /**
     * @return the status code the server last reported
     */
    int getStatusCode();

    /**
     * @return when the server last reported a status, in milliseconds since the epoch
     */
    long getStatusTime();

    /**
     * @return the running time of the transfer in milliseconds
     */
    long getDuration();

    /**
     * @return when the item was found, in milliseconds since the epoch (0 when unknown)
     */
    long getTimestamp();

    /**
     * @return the timing of the transfer
     */
    ProgressTracker getProgress();

    void addListener(MediaBoxListener listener);

    void removeListener(MediaBoxListener listener);
}
