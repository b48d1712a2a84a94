/*
 * Builds the thumbnail sidebar from a slide collection over the filtered media sets, an initially
 * empty list of displayed slides, a thumbnail cache that loads only those displayed slides, a
 * toggle choice for showing the sidebar, and the sidebar content that ties them together.
 * Everything built is tracked by one ButtonFactory, which is returned to the caller. The toggle
 * stays disabled until the media set has entries, and the sidebar is opened automatically once a
 * set with more than one entry is present.
 */
package viewer.display;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.execution.FailureHandler;
import com.quatetix.mscope.common.execution.ProcessExecutable;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterAction;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterParameter;
import com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view.ThumbnailsSidebarContent;
import com.quatetix.mscope.viewer.context.application.impl.mediaset.MediaSetAction;
import com.quatetix.mscope.viewer.context.imagedisplay.impl.ImageDisplayAction;
import com.quatetix.mscope.viewer.lifecycle.LifecycleCallbacks;

import org.apache.log4j.Logger;

public class ThumbnailsSidebarFactory
{
    private static final Logger logger = Logger.getLogger(ThumbnailsSidebarFactory.class);

    private final MediaKeySource<MediaSetItem> mediaSetSource;
    private final ObservableValue<MediaSetHolder> mediaSetModel;
    private final ParameterModel<MediaSetFilterParameter> filterParameters;
    private final ActionLookup<MediaSetFilterAction> filterAction;

    public ThumbnailsSidebarFactory(MediaKeySource<MediaSetItem> mediaSetSource,
                                    ParameterModel<MediaSetFilterParameter> filterParameters,
                                    ObservableValue<MediaSetHolder> mediaSetModel, ActionLookup<MediaSetFilterAction> filterAction)
    {
        this.mediaSetSource = mediaSetSource;
        this.filterParameters = filterParameters;
        this.mediaSetModel = mediaSetModel;
        this.filterAction = filterAction;
    }

    public ActionResult buildSidebar(ViewerContext context)
    {
        ButtonFactory factory = new ButtonFactory();

        SlideCollection sourceSlides = factory.track(new SlideCollection(mediaSetSource, mediaSetModel, true));
        // Starts empty, and the cache below loads only what this list holds, so no thumbnail is
        // fetched until slides are placed in it.
        MediaKeyList displayedSlides = factory.track(new MediaKeyArray(new MediaIdentifier[0]));

        FailureHandler failureHandler = new ThumbnailFailureLogger();
        ThumbnailCacheFactory cacheFactory = new ThumbnailCacheFactory((ValueSource<MediaSetHolder>) context.getSourceValue());
        // 128 becomes both the size parameter of thumbnail URLs and the edge length of gray
        // placeholders.
        ThumbnailCacheStore cache = factory.track(
                cacheFactory.createCache(128, displayedSlides, failureHandler,
                        context.getPrimaryPolicy(), context.getSecondaryPolicy()));
        SwitchableChoice sidebarSwitch
                = factory.track(new ToggleChoice("thumbnails", Messages.get("viewer.views.tools.thumbnails")));
        ActionGroup switchImageAction = context.createValueControl(ImageDisplayAction.switchMediaAction);
        ThumbnailsSidebarContent content = factory.track(new ThumbnailsSidebarContent(sourceSlides, mediaSetModel, filterParameters, displayedSlides, cache,
                context.getMediaSets(), switchImageAction, filterAction, context.createMenuItem(MediaSetAction.THUMBNAIL_ACTIONS)));
        factory.track(context.getUnloadLifecycle().createView(sidebarSwitch, content));

        // Runs last, after the switch and the content exist, because it may enable the switch and
        // open the sidebar at once.
        attachWhenReady(context.getUnloadLifecycle(), sidebarSwitch);
        return factory;
    }

    /**
     * Disables the sidebar switch until a media set is available, then updates the sidebar's visibility.
     */
    private void attachWhenReady(LifecycleCallbacks unloader, SwitchableChoice sidebarSwitch)
    {
        sidebarSwitch.setEnabled(false);
        // A set that already has entries is handled at once; otherwise a listener waits for the
        // first value that has entries.
        if (mediaSetModel.getValue().hasEntries())
        {
            updateVisibility(unloader, sidebarSwitch);
        }
        else
        {
            mediaSetModel.addListener(new MediaSetValueListener()
            {
                @Override
                protected void valueChanged(ObservableValue<MediaSetHolder> observable, MediaSetHolder item)
                {
                    if (mediaSetModel.getValue().hasEntries())
                    {
                        updateVisibility(unloader, sidebarSwitch);
                        // Removing itself makes the listener fire once, so later media set changes
                        // do not open the sidebar again.
                        mediaSetModel.removeListener(this);
                    }
                }
            });
        }
    }

    private void updateVisibility(LifecycleCallbacks unloader, SwitchableChoice sidebarSwitch)
    {
        MediaSetHolder mediaSet  = mediaSetModel.getValue();
        if (mediaSet.hasEntries())
        {
            sidebarSwitch.setEnabled(true);
        }
        // Only sets with more than one entry open the sidebar by themselves: one entry enables the
        // switch but leaves the sidebar closed, while three entries also send the thumbnails
        // message and run the lifecycle, if it is not yet enabled.
        if (mediaSet.getEntryCount() > 1)
        {
            if (!unloader.isEnabled())
            {
                unloader.handleMessage("thumbnails");
                unloader.run();
            }
        }
    }

    private static class ThumbnailFailureLogger implements FailureHandler
    {
        @Override
        public void handleFailure(ProcessExecutable executable, Exception cause)
        {
            // Only an info line is written for each failure; the cause is not logged.
            logger.info("Could not download thumbnail");
        }
    }
}
