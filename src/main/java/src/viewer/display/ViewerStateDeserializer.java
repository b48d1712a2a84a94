/*
 * Produces an action that restores a saved viewer state from two protobuf blobs: application data
 * (size and per-component layouts) and media data (media set, media per cell, per-component
 * options). Only version 1 of both is accepted. The action requests the saved media set, applies
 * the size and the layouts, and then marks itself complete. A RestoreCallback waits until that
 * media set is current and the action is complete, then switches each cell to its saved media.
 * Component options are applied only after every switched cell's slide reports open or failed.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.service.GeneralProtos;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.SerializedState;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;
import com.quatetix.mscope.viewer.context.application.impl.ApplicationState;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayAction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class ViewerStateDeserializer implements ActionFactory<ApplicationState> {

    private static final Logger LOG = Logger.getLogger(ViewerStateDeserializer.class);
    
    private final ObservableValue<MediaSetHolder> ownerState;
    private final Holder<CellGrid> viewerApp;
    private final ComponentProvider<ViewerComponent> componentRegistry;
    private final ActionGroup<MediaSetSource> actionReference;
    private final ActionGroup<MediaType2> mediaAction;
    private final EventBus eventBus;

    public ViewerStateDeserializer(ObservableValue<MediaSetHolder> ownerState,
            Holder<CellGrid> viewerApp, ComponentProvider<ViewerComponent> componentRegistry,
            ActionGroup<MediaSetSource> actionReference, ActionGroup<MediaType2> action,
            EventBus eventBus) {
        this.ownerState = ownerState;
        this.viewerApp = viewerApp;
        this.componentRegistry = componentRegistry;
        this.actionReference = actionReference;
        this.mediaAction = action;
        this.eventBus = eventBus;
    }

    @Override
    public Action2 createAction(final ApplicationState state, String param) {
        // Any other version pair reports an error on the event bus when the action is created and
        // returns the no-op action.
        if (state.getApplicationVersion() == 1 && state.getMediaVersion() == 1) {
            return new Action2() {
                @Override
                public void run() throws Exception {
                    // Declared outside the try so the catch can detach the listener if a later
                    // step throws.
                    RestoreCallback restore = null;
                    try {
                        SaveStateProtos.ApplicationDataMsg appData = SaveStateProtos.ApplicationDataMsg.parseFrom(state
                                .getApplicationData());
                        SaveStateProtos.MediaDataMsg mediaData = SaveStateProtos.MediaDataMsg.parseFrom(state.getMediaData());

                        // The media set ID is wrapped as a serialization source whose parameter
                        // the callback later compares with the current media set's ID.
                        Map<String, String> params = new HashMap<String, String>();
                        String serialization = mediaData.getMediaSet().getMediaSetId();
                        params.put("mediaSetSerialization", serialization);
                        MediaSetSerialization mediaSetSource = new MediaSetSerialization(
                                "mediaSetSerialization=" + serialization, params);
                        // Listen for "ready" event
                        restore = new RestoreCallback(mediaSetSource, mediaData);

                        // The listener is attached before the media set is requested, so a change
                        // fired during perform is not missed.
                        ownerState.addListener(restore);
                        // Restore the medias ///////////////////////////////
                        actionReference.perform(mediaSetSource, "system");
                        // The direct call covers a media set that was already current before the
                        // listener was added.
                        restore.changed(ownerState, ownerState.getValue());
                        mediaAction.perform(new MediaType2(appData.getWidth(), appData.getHeight()), "system");

                        // Restore the component state //////////////////////
                        for (SaveStateProtos.ComponentApplicationSerializationMsg layout : appData.getComponentList()) {
                            // Components are matched by name; an unknown ID resolves to
                            // ViewerComponent.NONE instead of stopping the loop.
                            findComponent(layout.getComponentId()).setLayout(
                                    new SerializedState(layout.getVersion(), layout.getData().toByteArray()));
                        }
                        // Completion is marked last, so cells are switched only after the size and
                        // layouts above have been applied, even if the media set became ready
                        // earlier.
                        restore.markCompleted();
                    } catch (Exception e) {
                        // Detaching here keeps a later media set change from starting a partial
                        // restore.
                        if (restore != null) {
                            ownerState.removeListener(restore);
                        }
                        eventBus.error("viewer", Messages.get("viewer.deserialization.failure"));
                        // The user sees a localized failure message, while the exception itself is
                        // logged only at info level.
                        LOG.info("Error while trying to deserialize the viewer state", e);
                    }
                }
            };
        } else {
            eventBus.error("viewer", "Serialized data has wrong version");
            return Action2.NONE;
        }
    }

    private ViewerComponent findComponent(String id) {
        // A linear search by name in which the first match wins.
        for (ViewerComponent component : componentRegistry.getValue()) {
            if (TextUtils.areEqual(component.getName(), id)) {
                return component;
            }
        }
        return ViewerComponent.NONE;
    }

    private class RestoreCallback implements ChangeListener4<ObservableValue<MediaSetHolder>, MediaSetHolder> {

        private final MediaSetSource state;
        private final SaveStateProtos.MediaDataMsg mediaData;
        private volatile boolean ready = false;
        private volatile boolean completed = false;
        /**
         * Starts at 1 as a guard held by restoreWhenReady, so the count cannot reach zero while
         * cells are still being switched. Each switched cell adds one, and each opened slide plus
         * the final call removes one. With three cells the count goes 1 to 4, and three openings
         * plus the guard release bring it to 0.
         */
        private final AtomicInteger opening = new AtomicInteger(1);

        private RestoreCallback(MediaSetSource state, SaveStateProtos.MediaDataMsg mediaData) {
            this.state = state;
            this.mediaData = mediaData;
        }

        private synchronized void restoreWhenReady() {
            if (ready && completed) {
                // Saved media are paired with cells in the grid's iteration order.
                GeneralProtos.GlobalMediaIdentifierMsg[] identifiers = mediaData.getMediaList().toArray(
                        new GeneralProtos.GlobalMediaIdentifierMsg[mediaData.getMediaCount()]);
                int mediaIndex = 0;
                for (Cell cell : viewerApp.get()) {
                    // When there are more cells than saved media, the loop stops with a warning
                    // and the remaining cells are not switched. Media beyond the cell count are
                    // ignored.
                    if (mediaIndex < identifiers.length) {
                        MediaIdentifier media = MediaCodec.fromMessage(identifiers[mediaIndex++]);
                        opening.incrementAndGet();
                        cell.createValueControl(ImageDisplayAction.switchMediaByIdentifierAction).perform(
                                media, "system");
                        // The constructor checks at once, so a slide that is already open is
                        // counted off immediately. The object is referenced only by the listeners
                        // it registers.
                        new SlideOpening(cell, media);
                    } else {
                        LOG.warn("Could only read " + mediaIndex + " open medias");
                        break;
                    }
                }
                // Releases the guard count; with no cells switched, this call alone reaches zero
                // and applies the options.
                slideOpened();
            }
        }

        /**
         * Restores the state of the components once the slide of each cell is open (the switches run on their own),
         * so that a slide opening with its initial view does not cover it.
         */
        private void slideOpened() {
            // Only the call that brings the counter to zero applies the options and reports
            // success.
            if (opening.decrementAndGet() == 0) {
                // Restore the state of each components ////////////
                for (SaveStateProtos.ComponentMediaSerializationMsg options : mediaData.getComponentList()) {
                    findComponent(options.getComponentId()).setOptions(
                            new SerializedState(options.getVersion(), options.getData().toByteArray()));
                }
                eventBus.info("viewer", Messages.get("viewer.deserialization.success"));
            }
        }

        @Override
        public void changed(ObservableValue<MediaSetHolder> source, MediaSetHolder value) {
            // The serialization parameter is compared with the string form of the current media
            // set's ID; on a mismatch the listener stays attached.
            if (ObjectUtils.equalsSafe(state.getParameters().get("mediaSetSerialization"), value.getId().toString())) {
                // Removed on the first match so that later media set changes do not trigger the
                // restore again.
                source.removeListener(this);
                ready = true;
                restoreWhenReady();
            }
        }

        void markCompleted() {
            completed = true;
            restoreWhenReady();
        }

        /**
         * Waits for the slide of a media switched to in a cell to be open (or to fail), then counts it off: open once
         * it is available and painted, its initial view applied.
         */
        private class SlideOpening {

            private final Cell cell;
            private final MediaIdentifier media;
            /**
             * Keeps a cell from being counted off twice when both listeners fire.
             */
            private boolean open = false;

            private final ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
                @Override
                public void valueChanged(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription slide) {
                    check();
                }
            };

            private final ValueListener<PaintedImagePosition> paintListener = new ValueListener<PaintedImagePosition>() {
                @Override
                public void valueChanged(ObservableValue<PaintedImagePosition> source, PaintedImagePosition painted) {
                    check();
                }
            };

            private SlideOpening(Cell cell, MediaIdentifier media) {
                this.cell = cell;
                this.media = media;
                cell.getSlideDescriptions().addListener(slideListener);
                cell.getImages().addListener(paintListener);
                check();
            }

            private synchronized void check() {
                DisplayedSlideDescription slide = cell.getSlideDescriptions().getValue();
                // Because && binds tighter than ||, a FAILED slide counts as open at once, while
                // an AVAILABLE one counts only when the painted level equals the slide's format.
                // Both cases also require the cell's current media to be the requested one.
                if (!open && ObjectUtils.equalsSafe(media, cell.getMediaSets().getValue().getLayer().getMediaIdentifier())
                        && (slide.getMediaState() == DisplayedSlideDescription.MediaState.FAILED
                        || slide.getMediaState() == DisplayedSlideDescription.MediaState.AVAILABLE
                        && cell.getImages().getValue().getLayout().getLevel() == slide.getFormat())) {
                    open = true;
                    // Both listeners are detached before counting off so that no further checks
                    // run for this cell.
                    cell.getSlideDescriptions().removeListener(slideListener);
                    cell.getImages().removeListener(paintListener);
                    slideOpened();
                }
            }
        }
    }
}
