/*
 * Supplies the "collaboration" viewer component, which turns image displays into a shared session
 * when the selection source gives a collaboration URL. CollaborationSessionComponent owns one
 * CollaborationModel that every display it builds shares. The first display built gets a
 * CollaborationSlideComponent, whose panel opens the media comm and HTTP clients, wires a
 * broadcaster, slide and frame sync, a pointer overlay and a sidebar view, then registers the
 * user. Later displays get a secondary panel that only installs an action handler. The action
 * classes observe the model and re-fire their state when the guest flag flips.
 */
package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.TextUtils;
import viewer.display.ActionContext;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.service.collaboration.CollaborationApiImpl;
import com.quatetix.mscope.media.comm.client.service.collaboration.old.HttpCollaborationClient;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.annotations.AnnotationAction;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel;
import com.quatetix.mscope.viewer.component.collaboration.model.CollaborationTitleItem;
import com.quatetix.mscope.viewer.component.collaboration.view.CollaborationPanelView;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.log4j.Logger;

public class CollaborationComponentProvider extends ComponentBase {

    private static final Logger LOG = Logger.getLogger(CollaborationComponentProvider.class);

    @Override
    public String getName() {
        // The same literal serves as the handler key and the broadcaster channel name further
        // down.
        return "collaboration";
    }

    public CollaborationSessionComponent createCollaborationComponent(
            ViewerContext viewerContext) {
        // Each call returns a new session component that has its own model and uses this provider
        // as its factory.
        return new CollaborationSessionComponent(viewerContext, this);
    }

    @Override
    public ViewerComponent createComponent(ViewerContext viewerContext) {
        return createCollaborationComponent(viewerContext);
    }

    /**
     * Used on secondary displays: besides the base rule, it enables any context that is not in
     * AnnotationAction.SHARED_ACTIONS, so a guest keeps actions that are not shared.
     */
    private static class NonCollaborationAnnotationAction extends CollaborationAwareAction {

        private NonCollaborationAnnotationAction(CollaborationModel collaborationModel) {
            super(collaborationModel);
        }

        @Override
        protected boolean isEnabled(ActionContext context,
                String componentId) {
            // The lookup tests the ActionContext object itself against the shared-action set.
            return super.isEnabled(context, componentId) || !AnnotationAction.SHARED_ACTIONS.contains(context);
        }
    }

    /**
     * Ties action enablement to the user's guest role. It subscribes to the model on construction
     * and unsubscribes in destroy.
     */
    private static class CollaborationAwareAction extends ActionStateBase implements Observer {

        protected final CollaborationModel model;
        /**
         * Starts false and holds the last guest flag seen, so listeners hear only about real
         * changes.
         */
        private boolean lastState;

        CollaborationAwareAction(com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel model) {
            this.model = model;
            model.addObserver(this);
        }

        @Override
        public void destroy() {
            // The finally block makes sure the base cleanup runs even if removing the observer
            // throws.
            try {
                model.deleteObserver(this);
            } finally {
                super.destroy();
            }
        }

        @Override
        protected boolean isEnabled(ActionContext context, String componentId) {
            // Ids "collaboration" and "system" are always enabled; any other component id is
            // enabled only for a non-guest user.
            return "collaboration".equals(componentId) ||
                "system".equals(componentId) || !model.isGuest();
        }

        @Override
        public void update(Observable observable, Object o) {
            // Example: lastState false and the model now reports a guest, so lastState becomes
            // true and one change is fired; further updates with guest still true fire nothing.
            boolean guest =
                    model.isGuest();
            if (lastState != guest) {
                lastState = guest;
                fireStateChanged();
            }
        }
    }

    /**
     * Collects slide items that take part in the session. It listens to their changes and queues
     * changed items as pending. Invite attachments cover every registered item, while state
     * attachments drain only the pending ones.
     */
    private static class CollaborationBroadcaster
            implements CollaborationEvents, ChangeListener3, ClientSink, Destroyable {

        private final ObserverList<CollaborationEvents> listeners = new ObserverList<CollaborationEvents>();
        /**
         * A list keeps registration order and can hold the same item twice.
         */
        private final List<SlideItem> clients = new LinkedList<SlideItem>();
        /**
         * A set, so an item that changes several times before the next drain is sent once; adding
         * and draining synchronize on it.
         */
        private final Set<SlideItem> pendingClients = new HashSet<SlideItem>();

        @Override
        public void destroy() {
            this.listeners.destroy();
            this.clients.clear();
            this.pendingClients.clear();
        }

        @Override
        public ActionResult register(final SlideItem client) {
            // Adds the item, subscribes to its changes and notifies listeners. The returned
            // handle's deactivate reverses the subscription and removal but notifies no one.
            clients.add(client);
            client.addChangeListener(this);
            this.listeners.fireChanged(this);
            return new ActionResult() {
                @Override
                public void deactivate() {
                    client.removeChangeListener(CollaborationBroadcaster.this);
                    clients.remove(client);
                }
            };
        }

        @Override
        public String getChannelName() {
            return "collaboration";
        }

        @Override
        public Iterator<SlideItem> iterator() {
            return clients.iterator();
        }

        @Override
        public Iterable<Pair<String, byte[]>> getInviteAttachments() {
            // One key/data pair per registered client, in registration order.
            List<Pair<String, byte[]>> result = new ArrayList<Pair<String, byte[]>>(clients.size());
            for (SlideItem client : clients) {
                result.add(new Pair<String, byte[]>(client.getKey(),
                        client.getData()));
            }
            return result;
        }

        @Override
        public Iterable<Pair<String, byte[]>> getStateAttachments() {
            List<SlideItem> pending;
            // The set is copied and cleared under the lock, so an item queued afterwards waits for
            // the next drain. The data is read outside the lock. With nothing pending, the result
            // is an empty list.
            synchronized (pendingClients) {
                pending = new ArrayList<SlideItem>(pendingClients);
                pendingClients.clear();
            }
            List<Pair<String, byte[]>> result = new ArrayList<Pair<String, byte[]>>(pending.size());
            for (SlideItem client : pending) {
                result.add(new Pair<String, byte[]>(client.getKey(), client.getData()));
            }
            return result;
        }

        public void addListener(ChangeListener3<CollaborationEvents> listener) {
            this.listeners.add(listener);
        }

        public void removeListener(ChangeListener3<CollaborationEvents> listener) {
            this.listeners.remove(listener);
        }

        public void addPendingClient(SlideItem client) {
            synchronized (pendingClients) {
                this.pendingClients.add(client);
            }
            // Listeners are notified after the lock is released.
            this.listeners.fireChanged(this);
        }

        @Override
        public void onChange(Object source) {
            // The change source must be a SlideItem; any other type throws ClassCastException.
            addPendingClient((SlideItem) source);
        }

        @Override
        public void attachListener(Object arg) {
            // The raw cast means a non-ChangeListener3 argument fails here with
            // ClassCastException.
            addListener((ChangeListener3) arg);
        }
    }

    public static class CollaborationSessionComponent extends ModelBackedComponent {

        /**
         * Set on the first successful build, and nothing shown resets it. It decides which display
         * hosts the session.
         */
        private boolean started = false;
        private final CollaborationModel model;
        private final String sessionUrl;

        CollaborationSessionComponent(ViewerContext viewerContext, ComponentFactory componentFactory) {
            super(viewerContext, componentFactory);
            sessionUrl = viewerContext.getSelectionSource()
                    .getCollaborationUrl();
            // This single model is shared by the primary and secondary panels and by their
            // actions.
            model = manage(new com.quatetix.mscope.viewer.component.collaboration.model.CollaborationModel());
        }

        @Override
        public String getId() {
            // Returns a localized reason when leaving would affect the session. It returns the
            // master reason for the master user. For anyone else it returns the end-of-session
            // reason when the user count is 2 or lower. At 3 or more users, EMPTY_ID is returned.
            if (model.hasCollaboration()) {
                if (model.isUserMaster()) {
                    return Messages.get("viewer.collaboration.shutdownblock.reason.master");
                }
                if (model.getUserCountValue() <= 2) {
                    return Messages.get("viewer.collaboration.shutdownblock.reason.endofsession");
                }
            }
            return EMPTY_ID;
        }

        @Override
        protected ComponentHandler buildComponent(Cell context) {
            // Without a URL, only a sidebar entry with SidebarComponent.NONE content is created,
            // no component is returned, and started stays false.
            if (TextUtils.isEmpty(sessionUrl)) {
                manage(
                        context.getViewer().getUnloadLifecycle().createView(new ChoiceImpl("collaboration",
                                Messages.get("collaboration.label.name.title")),
                                SidebarComponent.NONE));
                return ComponentHandler.NO_COMPONENT;
            }
            // only the first display hosts the collaboration session
            if (started) {
                return new CollaborationSecondaryComponent(context);
            }
            started = true;
            return new CollaborationSlideComponent(context);
        }

        /**
         * The display built for every call after the first; it shares the model but opens no
         * connection.
         */
        class CollaborationSecondaryComponent extends ImageDisplayComponent {

            CollaborationSecondaryComponent(Cell context) {
                super(context, CollaborationSessionComponent.this);
            }

            protected SecondaryPanel createPanel(
                    Page imageDisplayContext) {
                return new SecondaryPanel(imageDisplayContext);
            }

            @Override
            protected ViewComponent buildRenderer(
                    Page imageDisplayContext) {
                return createPanel(imageDisplayContext);
            }

            class SecondaryPanel extends ManagedComponent {

                SecondaryPanel(final Page imageDisplayContext) {
                    super(imageDisplayContext,
                            CollaborationSecondaryComponent.this);
                    // Registers the more permissive action as this display's "collaboration"
                    // handler, observing the shared model.
                    imageDisplayContext.setHandler("collaboration",
                            manage(new NonCollaborationAnnotationAction(model)));
                }
            }
        }

        /**
         * The display built by the first call; its panel holds all session wiring.
         */
        class CollaborationSlideComponent extends ImageDisplayComponent {

            CollaborationSlideComponent(Cell context) {
                super(context, CollaborationSessionComponent.this);
            }

            protected CollaborationPanel createPanel(
                    Page imageDisplayContext) {
                return new CollaborationPanel(imageDisplayContext);
            }

            @Override
            protected ViewComponent buildRenderer(
                    Page imageDisplayContext) {
                return createPanel(imageDisplayContext);
            }

            /**
             * All session wiring happens in the constructor, and its order matters: the clients
             * are started before the controller registers the user, and the handler is installed
             * last.
             */
            class CollaborationPanel extends ManagedComponent {

                private final HttpCollaborationClient httpClient;
                private final ObservableValue
                <DisplayedSlideDescription> slideDescriptions;
                private final CollaborationController collaborationModel;

                CollaborationPanel(Page imageDisplayContext) {
                    super(imageDisplayContext, CollaborationSlideComponent.this);
                    slideDescriptions = imageDisplayContext.getSlideDescription();
                    // The model gets the presentation before any client or controller is created
                    // from it.
                    model.setSession(imageDisplayContext.getPresentation());
                    WindowedViewContext context = imageDisplayContext.getWindowState();
                    // the media comm API lives next to the collaboration service
                    String presensterUrl = sessionUrl.replaceFirst(
                            "collaboration", "mediacomm-api");
                    MediaCommClient client;
                    try {
                        client = manage(context.getViewer().getMediaCommand().open(new java.net.URL(presensterUrl)));
                    } catch (java.net.MalformedURLException e) {
                        // A malformed URL aborts the panel's construction as an
                        // IllegalArgumentException with the original as cause.
                        throw new IllegalArgumentException("Invalid collaboration URL " + sessionUrl, e);
                    }

                    // The Destroyable cast picks that overload of manage, and the result is cast
                    // back to the broadcaster.
                    final CollaborationBroadcaster broadcaster =
                            (CollaborationBroadcaster) manage((Destroyable) new CollaborationBroadcaster());
                    // Mouse position sync is registered with the broadcaster, so its changes
                    // become pending state attachments; the registration handle is managed as
                    // well.
                    manage(
                            broadcaster.register(
                                    manage(new MousePositionSync(
                                            imageDisplayContext.getDisplayState(),
                                            model))));

                    httpClient = manage(new HttpCollaborationClient(sessionUrl));
                    AnnotationLayer annotationLayer =
                            imageDisplayContext.getPresentation();
                    String customUsername = TextUtils.normalize(
                            imageDisplayContext.getWindowState().getViewer()
                                    .getSelectionSource().getCustomUsername());
                    // A custom name is used only if it is non-empty after normalizing and the
                    // server reports it unique for this annotation layer's id; otherwise it is set
                    // to null. If the check throws, the warning is logged and the normalized value
                    // is left as it is.
                    try {
                        if (TextUtils.isEmpty(customUsername) ||
                                !httpClient.isUserUnique(customUsername,
                                annotationLayer.getId())) {
                            customUsername = null;
                        } else {
                            model.setUsername(customUsername);
                            httpClient.setCustomUsername(customUsername);
                        }
                    } catch (Exception e) {
                        LOG.warn("Could not check for username uniqueness", e);
                    }
                    // The HTTP client is started before the controller is built and before
                    // registerUser runs.
                    httpClient.start();
                    collaborationModel = manage(new CollaborationController(model, new CollaborationApiImpl(client,
                            customUsername), httpClient, broadcaster, imageDisplayContext.getMediaSets(), context.getComponent()));

                    // Slide sync and frame action both get a control for
                    // switchMediaByIdentifierAction, the media sets, the slide description and the
                    // broadcaster.
                    manage(new CollaborationSlideSync(model,
                            imageDisplayContext.createValueControl(ImageDisplayAction.switchMediaByIdentifierAction),
                            imageDisplayContext.getMediaSets(), imageDisplayContext.getSlideDescription(), broadcaster));
                    manage(new CollaborationFrameAction(model,
                            imageDisplayContext.createValueControl(ImageDisplayAction.switchMediaByIdentifierAction),
                            imageDisplayContext.getMediaSets(), imageDisplayContext.getSlideDescription(), broadcaster));

                    CollaborationPanelView collaborationView = manage(new CollaborationPanelView(
                            collaborationModel, model));
                    Choice choice = manage(
                            new CollaborationTitleItem("collaboration", model));
                    manage(context.getViewer().getUnloadLifecycle().createView(choice,
                            collaborationView));

                    manage(imageDisplayContext.addOverlay(manage(
                            new CollaborationPointerOverlay(model))));
                    // A failed registration is only logged; the controller still starts and the
                    // panel is still built.
                    try {
                        collaborationModel.registerUser(annotationLayer);
                    } catch (Exception e) {
                        LOG.warn("Could not register client with collaboration server", e);
                    }
                    collaborationModel.start();
                    imageDisplayContext.setHandler("collaboration",
                            manage(new CollaborationAwareAction(model)));
                    // The broadcaster becomes the display's listener state after the handler is
                    // set.
                    imageDisplayContext.setListenerState(broadcaster);
                }

                @Override
                protected void onStopHook() {
                    try {
                        collaborationModel.unregisterUser(slideDescriptions.getValue()
                                .getPresentation());
                        httpClient.stop();
                    } catch (Exception e) {
                        LOG.info("Could not unregister client from collaboration server", e);
                    }
                    model.setSession((AnnotationLayer) null);
                }
            }
        }

    }
}
