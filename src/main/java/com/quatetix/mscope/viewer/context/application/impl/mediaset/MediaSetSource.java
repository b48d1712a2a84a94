package com.quatetix.mscope.viewer.context.application.impl.mediaset;

import viewer.display.ChangeListener4;
import viewer.display.MediaSetHolder;
import viewer.display.ObservableValue;
import viewer.display.ValueHolder;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSetItem;

/**
 * The item of one media in the media set: {@link MediaSetItem#EMPTY} until the media set holds the media, then its
 * item, following the changes of the media set.
 */
public class MediaSetSource extends ValueHolder<MediaSetItem> {

    private final MediaIdentifier mediaId;
    private final ObservableValue<MediaSetHolder> mediaSet;

    private final ChangeListener4<ObservableValue<MediaSetHolder>, MediaSetHolder> mediaSetListener =
        new ChangeListener4<ObservableValue<MediaSetHolder>, MediaSetHolder>() {
            @Override
            public void changed(ObservableValue<MediaSetHolder> source, MediaSetHolder holder) {
                set(itemOf(holder));
            }
        };

    public MediaSetSource(MediaIdentifier mediaId, ObservableValue<MediaSetHolder> mediaSet) {
        super(MediaSetItem.EMPTY);
        this.mediaId = mediaId;
        this.mediaSet = mediaSet;
        mediaSet.addListener(mediaSetListener);
        set(itemOf(mediaSet.getValue()));
    }

    private MediaSetItem itemOf(MediaSetHolder holder) {
        return holder != null && holder.containsMedia(mediaId) ? holder.getEntry(mediaId) : MediaSetItem.EMPTY;
    }

    @Override
    public void destroy() {
        try {
            mediaSet.removeListener(mediaSetListener);
        } finally {
            super.destroy();
        }
    }
}
