/*
 * Supplies the viewer's media set component and decides where its set of media comes from. Without
 * a configured media set API URL, MediaSetComponent wraps the current reference layer in a
 * constant single-item set. With a URL, it starts from an empty mutable value, wires that value to
 * actions from MediaSetActionFactory and adds their buttons. Either value is handed to the viewer
 * context, and each image display renderer then picks an initial item through
 * applyDefaultSelection, either at once or through a one-shot listener that waits for the set to
 * gain entries.
 */
package com.quatetix.mscope.viewer.context.application.impl.mediaset;

import viewer.display.ViewerContext;
import viewer.display.ImageDisplayContext;
import viewer.display.WindowedViewContext;
import viewer.display.ViewerConfig;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.AnnotationLayer;
import viewer.display.MediaSetId;
import viewer.display.MediaSetRequest;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;
import viewer.display.ObservableState;
import viewer.display.MutableValue;
import viewer.display.BooleanState;
import viewer.display.ConstantMediaSetValue;
import viewer.display.ActionSet;
import viewer.display.MediaSetHolder;

import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.mediaset.MediaSetCategory;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetItemImpl;
import com.quatetix.mscope.common.util.ObjectUtils;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.actionng.ActionState;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ModelComponent;
import com.quatetix.mscope.viewer.component.DisplayContract;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayAction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

public class MediaSetViewerFactory implements ComponentFactory
{
    /**
     * Chooses the item to show when the display has none: first the entry keyed by the
     * presentation's media identifier, otherwise the first entry that is not NONE. It returns
     * early if the display already shows an item. On success it detaches defaultSelector from
     * mediaSet before performing the selection, so the listener cannot apply a default a second
     * time. With an empty set nothing happens and the listener stays attached.
     */
    private static void applyDefaultSelection(ImageDisplayContext imageDisplay, ObservableValue<MediaSetHolder> mediaSet, ActionGroup<MediaSetItem> selection, final ValueListener<MediaSetHolder> defaultSelector)
    {

        if (imageDisplay.getMediaSets().get() != MediaSetItem.NONE)
        {
            // already have something selected
            return;
        }

        MediaSetItem selectedItem = MediaSetItem.NONE;

        // first try to look for entry with key matching our reference
        AnnotationLayer reference = imageDisplay.getPresentation();
        if (reference != AnnotationLayer.NONE)
        {
            // getEntry yields NONE for an unknown key, which sends control to the first-entry
            // fallback below.
            selectedItem = mediaSet.get().getEntry(reference.getMediaIdentifier());
        }

        if (selectedItem == MediaSetItem.NONE)
        {
            // if the reference is not in the list, select the first item in the list, if any
            for (MediaSetItem item : mediaSet.get().getEntries())
            {
                if (item != MediaSetItem.NONE)
                {
                    selectedItem = item;
                    break;
                }
            }
        }

        // if we found a default selection, set it as the current viewport item
        if (selectedItem != MediaSetItem.NONE && imageDisplay.getMediaSets().get() == MediaSetItem.NONE)
        {
            // remove listener for more items, we certainly don't want that now!
            mediaSet.removeListener(defaultSelector);
            // The selection is performed with the "system" source, the same source used for the
            // automatic toggle in the component constructor.
            selection.perform(selectedItem, "system");
        }
    }

    @Override
    public ViewerComponent createComponent(ViewerContext viewer)
    {
        return new MediaSetComponent(viewer, this);
    }


    /**
     * Set holding exactly one item built from a single annotation layer, used when no media set
     * API URL is configured; it has no id, no categories and an empty title.
     */
    private static class SingleMediaSet implements MediaSetHolder
    {
        private SingleMediaSet(AnnotationLayer annotationLayer) throws MalformedURLException
        {
            String url = annotationLayer.getUrl().toExternalForm();
            // The layer URL gets a size=applet query parameter. It is joined with "?" when the URL
            // has no query yet and with "&" when it already contains "?", so a URL ending in
            // "?x=1" becomes "?x=1&size=applet". Rebuilding the URL can throw
            // MalformedURLException, which the caller reports.
            this.entry = new MediaSetItemImpl(annotationLayer, new URL(url + (url.contains("?") ? "&" : "?") + "size=applet"), "[unnamed media]", "", false);
        }

        @Override
        public MediaSetId getId()
        {
            return MediaSetId.NONE;
        }

        @Override
        public boolean hasEntries()
        {
            return true;
        }

        @Override
        public boolean containsMedia(MediaIdentifier identifier)
        {
            return ObjectUtils.equalsSafe(entry.getLayer().getMediaIdentifier(), identifier);
        }

        @Override
        public int getEntryCount()
        {
            return 1;
        }

        @Override
        public Iterable<MediaSetItem> getEntries()
        {
            return Arrays.asList(entry);
        }

        @Override
        public MediaSetItem getEntry(MediaIdentifier key)
        {
            // Any key other than the wrapped layer's identifier yields NONE.
            return containsMedia(key) ? entry : MediaSetItem.NONE;
        }

        @Override
        public MediaSetCategory getPrimaryCategory()
        {
            return MediaSetCategory.NONE;
        }

        @Override
        public MediaSetCategory getSecondaryCategory()
        {
            return MediaSetCategory.NONE;
        }

        @Override
        public Iterable<MediaSetCategory> getVisibleCategories()
        {
            return Collections.emptyList();
        }

        @Override
        public Iterable<MediaSetCategory> getExpandableCategories()
        {
            return Collections.emptyList();
        }

        @Override
        public String getTitle()
        {
            return "";
        }

        private final MediaSetItem entry;
    }

    @Override
    public String getName()
    {
        return "viewerMediaSet";
    }

    @Override
    public String getDescription()
    {
        return "viewerMediaSet";
    }


    /**
     * Returns null, not an empty action set, when no lookup URL is configured or when any step
     * throws; the exception is logged through the context under the component name. Otherwise the
     * request is built from the selection source's reference, using its media identifier's id and
     * its source type.
     */
    private static ActionSet<MediaSetAction> createActions(BooleanState<MediaSetHolder> mediaState, ViewerContext context)
    {
        try
        {
            ViewerConfig selectionSource = context.getSelectionSource();
            String mediaSetLookupUrl = selectionSource.getMediaSetApiUrl();
            if (TextUtils.isEmpty(mediaSetLookupUrl))
            {
                return null;
            }
            else
            {
                // A malformed URL string makes this constructor throw, which lands in the catch
                // below.
                URL mediaSetApiUrl = new URL(mediaSetLookupUrl);
                AnnotationLayer presentation = selectionSource.getReference();
                MediaSetRequest mediasetRequest = new MediaSetRequest(presentation.getMediaIdentifier().getId(), presentation.getSourceType());
                return MediaSetActionFactory.create(mediasetRequest, mediaState, mediaSetApiUrl, context.getMediaCommand(), context, context.getPrimaryPolicy());
            }
        }
        catch (Exception e)
        {
            context.logError("Cannot setup media set functionality, invalid MediaSetAPIURL", "viewerMediaSet", e);
            return null;
        }
    }

    private static class MediaSetComponent extends ModelBackedComponent
    {
        /**
         * Works in one of two modes, chosen by the media set API URL. Without a URL the value is a
         * constant: a SingleMediaSet for the reference layer, or EMPTY when the reference is null
         * or NONE or its URL cannot be rebuilt. With a URL the value is a MutableValue that starts
         * at EMPTY and is passed as state to the actions.
         */
        private MediaSetComponent(final ViewerContext context, MediaSetViewerFactory viewerFactory)
        {
            super(context, viewerFactory);

            if (TextUtils.isEmpty(context.getSelectionSource().getMediaSetApiUrl()))
            {
                // without a media set api url, we have no way of displaying a media set, so just wrap
                // the layer reference into a dummy media set holder
                ConstantMediaSetValue<MediaSetHolder> referenceMedia = null;
                AnnotationLayer reference = context.getSelectionSource().getReference();
                if (reference != null && reference != AnnotationLayer.NONE)
                {
                    try
                    {
                        referenceMedia = new ConstantMediaSetValue<MediaSetHolder>(new SingleMediaSet(reference));
                    }
                    catch (MalformedURLException e)
                    {
                        // The URL error is reported as an action event error, and construction
                        // continues with the empty set.
                        context.getActionEvents().error("mediaset", e.getLocalizedMessage());
                    }
                }
                if (referenceMedia == null)
                {
                    referenceMedia = new ConstantMediaSetValue<MediaSetHolder>(MediaSetHolder.EMPTY);
                }
                mediaSet = referenceMedia;
                register(context.applyValue(mediaSet));
            }
            else
            {
                // Starts empty; the renderer's default-selection listener waits for a later change
                // to a set that has entries.
                ObservableState<MediaSetHolder> state = register(new MutableValue<MediaSetHolder>(MediaSetHolder.EMPTY));
                mediaSet = state;
                register(context.applyValue(mediaSet));
                ActionSet mediaSetActions = register(createActions(state, context));
                // createActions returns null on a missing or bad URL, in which case no buttons are
                // created and no toggle is performed.
                if (mediaSetActions != null)
                {
                    Action2 toggleAction = mediaSetActions.getAction(MediaSetAction.TOGGLE);
                    register(context.createButton((ActionState) toggleAction));
                    register(context.createButton((ActionState) mediaSetActions.getAction(MediaSetAction.BROWSE)));
                    register(context.createButton(mediaSetActions.getAction(MediaSetAction.DEFAULT)));
                    register(context.createButton((ActionState) mediaSetActions.getAction(MediaSetAction.THUMBNAIL_ACTIONS)));
                    // The toggle runs once, with the "system" source, after all four buttons are
                    // registered.
                    toggleAction.perform("system");
                }
            }
        }

        @Override
        protected ComponentHandler buildComponent(WindowedViewContext context)
        {
            return new MediaSetPanelComponent(context, this);
        }

        /**
         * Used by both modes and read by the nested renderer; assigned exactly once in the
         * constructor.
         */
        final ObservableValue<MediaSetHolder> mediaSet;

        class MediaSetPanelComponent extends ImageDisplayComponent
        {
            MediaSetPanelComponent(WindowedViewContext windowedViewContext, ModelComponent owner)
            {
                super(windowedViewContext, owner);
            }

            @Override
            protected ViewComponent buildRenderer(ImageDisplayContext imageContext)
            {
                return new MediaSetItemComponent(imageContext, this);
            }

            class MediaSetItemComponent extends ManagedComponent
            {
                private MediaSetItemComponent(final ImageDisplayContext imageContext, DisplayContract parentComponent)
                {
                    super(imageContext, parentComponent);

                    final ActionGroup<MediaSetItem> mediaSelection = imageContext.createValueControl(
                            ImageDisplayAction.switchMediaAction);
                    // One-shot listener: on the first value that has entries it applies the
                    // default selection and detaches itself. Values without entries are ignored,
                    // so it keeps waiting.
                    final ValueListener<MediaSetHolder> defaultMediaSelection = new ValueListener<MediaSetHolder>()
                    {
                        @Override
                        public void valueChanged(ObservableValue<MediaSetHolder> observable, MediaSetHolder newValue)
                        {
                            if (newValue.hasEntries())
                            {
                                applyDefaultSelection(imageContext, mediaSet, mediaSelection, this);
                                mediaSet.removeListener(this);
                            }
                        }
                    };

                    // The listener is attached only while the current set is still empty; a set
                    // that already has entries is handled by the direct call below.
                    if (!mediaSet.get().hasEntries())
                    {
                        mediaSet.addListener(defaultMediaSelection);
                    }

                    // Called even when a listener was just added. With an empty set it finds
                    // nothing and leaves the listener in place; with a populated set it selects an
                    // item right away.
                    applyDefaultSelection(imageContext, mediaSet, mediaSelection, defaultMediaSelection);
                }
            }
        }
    }
}
