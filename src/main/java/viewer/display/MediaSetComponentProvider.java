/*
 * Creates the media set component, which shows nothing itself but wires the shared media set value
 * into filtering, a thumbnail sidebar and, when configured, a thumbnail gallery. One filter
 * parameter store feeds both the filter actions and a filtered view of the media sets. That
 * filtered source, the parameters, the unfiltered media set value and the actions are then handed
 * to the sidebar and to the gallery, so both react to the same filter state.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentFactory;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.mediaset.filter.FilteredMediaSetSource;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterAction;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterParameter;
import com.quatetix.mscope.viewer.component.mediaset.gallery.ThumbnailGallery;

public class MediaSetComponentProvider extends ComponentBase
{
    public MediaSetComponent createMediaSet(ViewerContext context)
    {
        return new MediaSetComponent(context, this);
    }

    @Override
    public String getName()
    {
        return "mediaSet";
    }

    @Override
    public ViewerComponent createComponent(ViewerContext context)
    {
        return createMediaSet(context);
    }

    public static class MediaSetComponent extends ModelBackedComponent
    {
        private final ObservableValue<MediaSetHolder> mediaSetModel;
        private final ThumbnailsSidebarFactory sidebar;

        MediaSetComponent(ViewerContext context, ComponentFactory factory)
        {
            super(context, factory);

            mediaSetModel = context.getSourceValue();
            // Created before the actions and the filtered source, which both read it; it starts
            // from the filter defaults.
            ParameterStore<MediaSetFilterParameter> filterParameters = track(new ParameterStoreImpl<MediaSetFilterParameter>(MediaSetFilterParameter.DEFAULTS));
            ActionLookup filterActions = track(MediaSetFilterAction.createActions(filterParameters));
            MediaKeySource<MediaSetItem> filteredMediaSets = track(new FilteredMediaSetSource(mediaSetModel, filterParameters));

            sidebar = new ThumbnailsSidebarFactory(filteredMediaSets, filterParameters, mediaSetModel, filterActions);
            track(sidebar.buildSidebar(context));

            ViewerConfig selectionSource = context.getSelectionSource();
            // The gallery is built only when the selection source enables it, while the sidebar is
            // built in every case; the sidebar's result is passed to track, the gallery is not.
            if (selectionSource.isMediaGalleryEnabled())
            {
                ThumbnailGallery gallery = new ThumbnailGallery(filteredMediaSets, mediaSetModel, filterParameters, filterActions);
                gallery.createView(context);
            }
        }

        @Override
        protected ComponentHandler buildComponent(Cell cell)
        {
            return ComponentHandler.NO_COMPONENT;
        }
    }
}
