package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.media.comm.service.ImageFormatCodec;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;

import java.util.Observable;
import java.util.Observer;

/**
 * Keeps the media shown by the participants of a collaboration the same: the leader's media becomes the state of
 * the session (sent to the others), and a guest switches to the media of the session state.
 */
public class CollaborationSlideSync extends SyncBase implements Observer {

    private static final String SOURCE = "collaboration";

    private final CollaborationModel model;
    private final ActionGroup<MediaIdentifier> switchMedia;
    private final ObservableValue<MediaSetItem> currentMedia;
    private final ObservableValue<DisplayedSlideDescription> slide;
    private final ActionResult registration;
    private final ValueListener<MediaSetItem> mediaListener = new ValueListener<MediaSetItem>() {
        @Override
        public void valueChanged(ObservableValue<MediaSetItem> source, MediaSetItem media) {
            shareCurrentMedia();
        }
    };
    private final ValueListener<DisplayedSlideDescription> slideListener =
        new ValueListener<DisplayedSlideDescription>() {
            @Override
            public void valueChanged(ObservableValue<DisplayedSlideDescription> source,
                    DisplayedSlideDescription description) {
                shareCurrentMedia();
            }
        };

    /**
     * @param model the collaboration session
     * @param switchMedia switches the display to a media
     * @param currentMedia the media of the display
     * @param slide the description of the slide shown (the media is shared again once its slide is described)
     * @param channel the collaboration channel this synchronisation registers with
     */
    public CollaborationSlideSync(CollaborationModel model, ActionGroup<MediaIdentifier> switchMedia,
            ObservableValue<MediaSetItem> currentMedia, ObservableValue<DisplayedSlideDescription> slide,
            ListenerState<? super CollaborationSlideSync> channel) {
        this.model = model;
        this.switchMedia = switchMedia;
        this.currentMedia = currentMedia;
        this.slide = slide;
        model.addObserver(this);
        currentMedia.addListener(mediaListener);
        slide.addListener(slideListener);
        registration = channel.register(this);
    }

    @Override
    public String getFeatureName() {
        return "slide";
    }

    @Override
    public byte[] toBytes() {
        return ImageFormatCodec.toGlobalMediaIdentifierMsg(currentMediaIdentifier()).toByteArray();
    }

    @Override
    public void applyCollaborationMessage(byte[] msg, String userId) {
        model.setState(ImageFormatCodec.toGlobalMediaIdentifier(msg));
    }

    /**
     * The session state changed: a guest follows it.
     */
    @Override
    public void update(Observable observable, Object event) {
        MediaIdentifier state = model.getState();
        if (model.isGuest() && state != null && !MediaIdentifier.DEFAULT.equals(state)
                && !MediaIdentifier.EMPTY.equals(state) && !state.equals(currentMediaIdentifier())) {
            switchMedia.perform(state, SOURCE);
        }
    }

    private void shareCurrentMedia() {
        if (!model.isGuest()) {
            MediaIdentifier current = currentMediaIdentifier();
            if (!current.equals(model.getState())) {
                model.setState(current);
            }
            publish();
        }
    }

    private MediaIdentifier currentMediaIdentifier() {
        MediaSetItem media = currentMedia.getValue();
        if (media == null || media.getLayer().getMediaIdentifier() == null) {
            return MediaIdentifier.EMPTY;
        }
        return media.getLayer().getMediaIdentifier();
    }

    @Override
    public void destroy() {
        try {
            registration.deactivate();
            model.deleteObserver(this);
            currentMedia.removeListener(mediaListener);
            slide.removeListener(slideListener);
        } finally {
            super.destroy();
        }
    }
}
