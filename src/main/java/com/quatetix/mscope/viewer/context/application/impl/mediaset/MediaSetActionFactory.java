package com.quatetix.mscope.viewer.context.application.impl.mediaset;

import viewer.display.Action2;
import viewer.display.ActionBase;
import viewer.display.ActionExecutor;
import viewer.display.ActionFactory;
import viewer.display.ActionFactoryProvider;
import viewer.display.ActionSet;
import viewer.display.BooleanState;
import viewer.display.FileSource;
import viewer.display.GenericActionGroup;
import viewer.display.MediaCodec;
import viewer.display.MediaSetHolder;
import viewer.display.MediaSetId;
import viewer.display.MediaSetRequest;
import viewer.display.MediaSetSource;
import viewer.display.UrlParser;
import viewer.display.ViewerContext;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSetCategory;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetItemImpl;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.service.AbstractMediaCommApi;
import com.quatetix.mscope.media.comm.service.GeneralProtos.GlobalMediaIdentifierMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.MediaDataMsg;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The actions on the media set of the viewer in server mode, over the MediaComm service "mediaset" at the media
 * set API URL: command "get" (GET) with the parameters of a media set source ({@code mediaId} and
 * {@code sourceType} of the reference media, or those of a saved state: {@code mediaSetSerialization}), answered
 * with a {@code MediaDataMsg} (the set's id in {@code mediaSet.mediaSetId}, its media in {@code media}). The items
 * are the media on the image API ({@code {mediaApiUrl}/jdgshttp?mediaId=<id>}).
 */
final class MediaSetActionFactory {

    private static final Logger LOG = Logger.getLogger(MediaSetActionFactory.class);

    private MediaSetActionFactory() {
    }

    /**
     * @param request     the media set of the reference media, loaded by {@link MediaSetAction#TOGGLE}
     * @param mediaState  where a loaded media set is shown (reset to hide it)
     * @param apiUrl      the media set API
     * @param channel     the MediaComm channel
     * @param context     the viewer (image API, portal, messages)
     * @param executor    runs the requests
     * @return the media set actions: {@link MediaSetAction#DEFAULT} (load the set of a source),
     * {@link MediaSetAction#MEDIA_SET} and {@link MediaSetAction#THUMBNAIL_ACTIONS} (load the current set again),
     * {@link MediaSetAction#TOGGLE} (show the set of the reference, or hide the set shown) and
     * {@link MediaSetAction#BROWSE} (open the portal in the browser)
     */
    static ActionSet<MediaSetAction> create(MediaSetRequest request, BooleanState<MediaSetHolder> mediaState,
                                            URL apiUrl, MediaCommChannel channel, ViewerContext context,
                                            ActionExecutor executor) {
        ButtonFactory owner = new ButtonFactory();
        MediaCommClient client = owner.track(channel.open(apiUrl));
        final Loader loader = new Loader(client, request, mediaState, context, executor);

        ActionFactoryProvider reload = new ActionFactoryProvider() {
            @Override
            public Action2 createAction(String actionName) {
                return loader.loadAction(loader.getCurrentSource());
            }
        };
        return new ActionSet<MediaSetAction>(owner,
                new GenericActionGroup<MediaSetSource, MediaSetAction>(MediaSetAction.DEFAULT,
                        new ActionFactory<MediaSetSource>() {
                            @Override
                            public Action2 createAction(MediaSetSource source, String actionName) {
                                return loader.loadAction(loader.parametersOf(source));
                            }
                        }),
                new ActionBase<MediaSetAction>(MediaSetAction.MEDIA_SET, reload),
                new ActionBase<MediaSetAction>(MediaSetAction.THUMBNAIL_ACTIONS, reload),
                new ActionBase<MediaSetAction>(MediaSetAction.TOGGLE, new ActionFactoryProvider() {
                    @Override
                    public Action2 createAction(String actionName) {
                        return loader.toggleAction();
                    }
                }),
                new ActionBase<MediaSetAction>(MediaSetAction.BROWSE, new ActionFactoryProvider() {
                    @Override
                    public Action2 createAction(String actionName) {
                        return browseAction(context.getSelectionSource().getPortalUrl());
                    }
                }));
    }

    private static Action2 browseAction(final String portalUrl) {
        if (TextUtils.isEmpty(portalUrl)) {
            return Action2.NONE;
        }
        return new Action2() {
            @Override
            public void run() throws Exception {
                Desktop.getDesktop().browse(new URI(portalUrl));
            }
        };
    }

    /** Loads media sets from the service and shows them. */
    private static final class Loader extends AbstractMediaCommApi {
        private final BooleanState<MediaSetHolder> mediaState;
        private final ViewerContext context;
        private final ActionExecutor executor;
        private volatile Map<String, String> currentSource;
        private volatile boolean shown;

        private Loader(MediaCommClient client, MediaSetRequest request, BooleanState<MediaSetHolder> mediaState,
                       ViewerContext context, ActionExecutor executor) {
            super("mediaset", client);
            this.mediaState = mediaState;
            this.context = context;
            this.executor = executor;
            Map<String, String> parameters = new LinkedHashMap<String, String>();
            parameters.put("mediaId", request.getMediaId());
            if (!TextUtils.isEmpty(request.getSourceType())) {
                parameters.put("sourceType", request.getSourceType());
            }
            this.currentSource = parameters;
        }

        Map<String, String> getCurrentSource() {
            return currentSource;
        }

        Map<String, String> parametersOf(MediaSetSource source) {
            return new LinkedHashMap<String, String>(source.getParameters());
        }

        Action2 toggleAction() {
            return new Action2() {
                @Override
                public void run() {
                    if (shown) {
                        shown = false;
                        mediaState.reset();
                    } else {
                        load(currentSource);
                    }
                }
            };
        }

        Action2 loadAction(final Map<String, String> parameters) {
            return new Action2() {
                @Override
                public void run() {
                    load(parameters);
                }
            };
        }

        private void load(final Map<String, String> parameters) {
            currentSource = parameters;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MediaDataMsg answer = MediaDataMsg.parseFrom(getRequest("get", parameters).getAsBytes());
                        MediaSetHolder mediaSet = toMediaSet(answer);
                        if (parameters == currentSource) {
                            shown = true;
                            mediaState.set(mediaSet);
                        }
                    } catch (Exception e) {
                        LOG.error("Cannot load the media set " + parameters, e);
                        context.getActionEvents().error("mediaset", e.getLocalizedMessage());
                    }
                }
            });
        }

        private MediaSetHolder toMediaSet(MediaDataMsg answer) throws Exception {
            List<MediaSetItem> items = new ArrayList<MediaSetItem>();
            for (GlobalMediaIdentifierMsg media : answer.getMediaList()) {
                MediaIdentifier id = MediaCodec.fromMessage(media);
                URL url = mediaUrl(id.getId());
                items.add(new MediaSetItemImpl(new FileSource(url, UrlParser.parse(url.getQuery())), url, id.getId(),
                        id.getId(), false));
            }
            String setId = answer.getMediaSet().getMediaSetId();
            if (items.size() > 1) {
                // the stack is no media of its own: named by the set, it shows its first frame
                items.add(new MediaSetItemImpl(new FileSource(items.get(0).getUrl(),
                        UrlParser.parse(mediaUrl(setId).getQuery())), setId, items));
            }
            return new MediaSetImpl(new MediaSetId(setId), items, MediaSetCategory.NONE, MediaSetCategory.NONE,
                    Collections.<MediaSetCategory>emptyList(), setId) {
                /** The number (from 1) of the entry shown in the viewer's active display, 0 when it shows none. */
                @Override
                public int getCurrentIndex() {
                    return items.indexOf(context.getMediaSets().getValue()) + 1;
                }
            };
        }

        private URL mediaUrl(String mediaId) throws Exception {
            return new URL(context.getSelectionSource().getImageApiUrl() + "?mediaId="
                    + URLEncoder.encode(mediaId, StandardCharsets.UTF_8.name()));
        }
    }
}
