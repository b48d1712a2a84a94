package viewer.display;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.event.EventBus;
import com.quatetix.mscope.media.comm.client.service.audit.AuditApi;
import com.quatetix.mscope.media.comm.client.service.audit.AuditApiException;
import com.quatetix.mscope.media.comm.client.service.audit.AuditApiImpl;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ModelComponent;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.DisplayContract;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;

import java.net.MalformedURLException;
import java.net.URL;

public class AuditComponentProvider extends ComponentBase {

    @Override
    public String getName() {
        return "audit";
    }

    @Override
    public ViewerComponent createComponent(ViewerContext viewerContext) {
        return new AuditComponent(viewerContext, this);
    }

    /**
     * Builds a per-display handler only when an audit API exists. Each display then records the
     * media shown on open and every later media switch.
     */
    private static class AuditComponent extends ModelBackedComponent {

        private final AuditApi api;

        private AuditComponent(ViewerContext viewerContext, ComponentFactory componentFactory) {
            super(viewerContext, componentFactory);
            api = createAuditApi(viewerContext);
        }

        @Override
        protected ComponentHandler buildComponent(Cell context) {
            // With NO_AUDIT_API no handler is built, so no media listener is ever registered.
            if (api != AuditApi.NO_AUDIT_API) {
                return new MediaSwitchSubscriber(context, this);
            } else {
                return ComponentHandler.NO_COMPONENT;
            }
        }

        private class MediaSwitchSubscriber extends ImageDisplayComponent {
            private MediaSwitchSubscriber(SlideViewModel slideViewModel, ModelComponent componentFactory) {
                super(slideViewModel, componentFactory);
            }

            @Override
            protected ViewComponent buildRenderer(final Page imageDisplayContext) {
                return new MediaSwitchListener(imageDisplayContext, this);
            }

            private class MediaSwitchListener extends ManagedComponent {
                private MediaSwitchListener(final ImageDisplayContext imageDisplayContext, DisplayContract componentFactory) {
                    super(imageDisplayContext, componentFactory);
                    final ObservableValue<MediaSetItem> media = imageDisplayContext.getMediaSets();
                    final ValueListener<MediaSetItem> mediaListener = new ValueListener<MediaSetItem>() {
                        @Override
                        public void valueChanged(ObservableValue<MediaSetItem> sourceValue, MediaSetItem newValue) {
                            recordMediaSwitch(newValue, imageDisplayContext.getActionEvents());
                        }
                    };
                    media.addListener(mediaListener);
                    // The listener removal is handed to manage() together with the component, so
                    // the subscription does not outlive it.
                    manage(new com.quatetix.mscope.common.ActionResult() {
                        @Override
                        public void deactivate() {
                            media.removeListener(mediaListener);
                        }
                    });
                    // record the media that is already shown when the display opens
                    recordMediaSwitch((MediaSetItem) imageDisplayContext.getMediaSets().getValue(),
                            imageDisplayContext.getActionEvents());
                }
            }
        }

        /**
         * MediaSetItem.NONE is not recorded. An audit failure becomes a warning on the event bus
         * instead of an exception, so a failed audit call never interrupts media handling.
         */
        private void recordMediaSwitch(MediaSetItem oldMedia, EventBus eventBus) {
            if (oldMedia == MediaSetItem.NONE) {
                return;
            }
            try {
                api.recordMediaEventAudit(oldMedia.getLayer().getMediaIdentifier(), "media", 1);
            } catch (AuditApiException e) {
                eventBus.warn("audit", "Could not create audit entry for media switch: " + e.getMessage());
            }
        }
    }

    /**
     * Returns NO_AUDIT_API both when no URL is configured and when it cannot be parsed. Callers
     * compare against that constant by identity, so every "no audit" path must return exactly it.
     */
    protected static AuditApi createAuditApi(ViewerContext viewerContext) {
        String selectionUrl = viewerContext.getSelectionSource().getAuditApiUrl();
        if (TextUtils.isEmpty(selectionUrl)) {
            return AuditApi.NO_AUDIT_API;
        }
        try {
            return new AuditApiImpl(viewerContext.getMediaCommand().open(new URL(selectionUrl)));
        } catch (MalformedURLException e) {
            return AuditApi.NO_AUDIT_API;
        }
    }

}
