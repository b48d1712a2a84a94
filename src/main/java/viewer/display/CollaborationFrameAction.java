/*
 * Makes a guest's view follow the collaboration state held in the model. It reacts to model STATE
 * events and to changes of the shown slide or media set; while the user is a guest in a
 * collaboration, syncAttachments either asks the action group to open the state's media or, when
 * the shown media already matches, hands stored plugin data to each slide item. The suppressed
 * flag holds off model-triggered syncs after a media switch is requested until a slide or media
 * change arrives.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class CollaborationFrameAction implements Destroyable, Observer {
    private final ObservableValue<MediaSetItem> mediaSetHolder;
    private final ObservableValue<DisplayedSlideDescription> slideHolder;
    private final ActionGroup<MediaIdentifier> actionHandler;
    private final CollaborationEvents attachments;
    private final CollaborationModel model;
    /**
     * Set after a media switch is requested so further STATE events don't request it again; the
     * slide and media listeners reset it, to true only when the new value is EMPTY.
     */
    private volatile boolean suppressed = false;

    public CollaborationFrameAction(CollaborationModel model, ActionGroup<MediaIdentifier> actionHandler, ObservableValue<MediaSetItem> mediaSetHolder,
                                    ObservableValue<DisplayedSlideDescription> slideHolder, CollaborationEvents attachments) {
        this.model = model;
        this.mediaSetHolder = mediaSetHolder;
        this.slideHolder = slideHolder;
        this.actionHandler = actionHandler;
        this.attachments = attachments;

        model.addObserver(this);
        mediaSetHolder.addListener(mediaListener);
        slideHolder.addListener(slideListener);
    }

    @Override
    public void destroy() {
        slideHolder.removeListener(slideListener);
        slideListener = null;

        mediaSetHolder.removeListener(mediaListener);
        mediaListener = null;

        model.deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every notification from the model is cast to ModelEvent.
        String type = ((ModelEvent) arg).getType();

        if (model.hasCollaboration() && model.isGuest() && !suppressed) {
            if ("STATE".equals(type)) {
                syncAttachments();
            }
        }
    }

    public void syncAttachments() {
        boolean hasMedia = slideHolder.get().getRenderMode() != MediaInfo.empty;
        // Example: with a slide rendered, shown media A and state B give a mismatch, so B is
        // opened through the action group; when both are A, stored data is applied instead.
        boolean mismatch = !mediaSetHolder.get().getLayer().getMediaIdentifier().equals(model.getState());
        boolean hasRemoteState = model.getState() != MediaIdentifier.EMPTY;

        if (hasMedia && mismatch && hasRemoteState) {
            suppressed = true;
            actionHandler.perform(model.getState(), "collaboration");
        }
        else if (hasMedia && !mismatch) {
            Iterator<SlideItem> it = attachments.iterator();
            while (it.hasNext()) {
                SlideItem slide = it.next();
                // Each slide's data is looked up by its key through removeData and applied only
                // when present.
                byte[] data = model.removeData(slide.getKey());
                if (data != null) {
                    slide.apply(data, "collaboration");
                }
            }
        }
    }

    private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> holder, DisplayedSlideDescription item) {
            // The listeners sync even while suppressed and only update the flag, so an EMPTY slide
            // keeps model events from syncing until the next change.
            suppressed = item == DisplayedSlideDescription.EMPTY;
            if (model.hasCollaboration() && model.isGuest()) {
                syncAttachments();
            }
        }
    };

    private ValueListener<MediaSetItem> mediaListener = new ValueListener<MediaSetItem>() {
        @Override
        public void valueChanged(ObservableValue<MediaSetItem> holder, MediaSetItem item) {
            suppressed = item == MediaSetItem.EMPTY;
            if (model.hasCollaboration() && model.isGuest()) {
                syncAttachments();
            }
        }
    };
}
