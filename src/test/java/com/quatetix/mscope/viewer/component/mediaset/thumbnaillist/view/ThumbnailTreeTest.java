package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.mediaset.MediaSetItemImpl;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.viewer.component.mediaset.filter.FilteredMediaSetSource;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterAction;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterParameter;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import viewer.display.Action2;
import viewer.display.ActionLookup;
import viewer.display.CacheEventHandler;
import viewer.display.CachedImage;
import viewer.display.FileSource;
import viewer.display.MediaKeyArray;
import viewer.display.MediaSetHolder;
import viewer.display.MutableValue;
import viewer.display.ParameterStoreImpl;
import viewer.display.SlideCollection;
import viewer.display.ThumbnailCacheOperations;

/**
 * The thumbnails sidebar's list: after a sort rebuilds it, the thumbnails in view are asked for again.
 */
class ThumbnailTreeTest {

    @Test
    void theThumbnailsInViewAreShownAgainAfterASort() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the list is shown in a window (xvfb-run)");
        List<MediaSetItem> items = new ArrayList<MediaSetItem>();
        for (String name : new String[] {"a.tif", "b.tif", "c.tif"}) {
            File file = new File(name);
            items.add(new MediaSetItemImpl(new FileSource(file), file.toURI().toURL(), name, name, false));
        }
        MutableValue<MediaSetHolder> mediaSet = new MutableValue<MediaSetHolder>(set(items));
        ParameterStoreImpl<MediaSetFilterParameter> filter =
            new ParameterStoreImpl<MediaSetFilterParameter>(MediaSetFilterParameter.DEFAULTS);
        ActionLookup<MediaSetFilterAction> filterActions = MediaSetFilterAction.createActions(filter);
        SlideCollection slides = new SlideCollection(new FilteredMediaSetSource(mediaSet, filter), mediaSet, true);
        final Set<MediaIdentifier> asked = ConcurrentHashMap.newKeySet();
        ThumbnailCacheOperations cache = new ThumbnailCacheOperations() {
            public boolean contains(MediaIdentifier key) {
                asked.add(key);
                return true;
            }

            public CachedImage get(MediaIdentifier key) {
                return new CachedImage() {
                    public BufferedImage getImage() {
                        return new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                    }

                    public long getSizeInBytes() {
                        return 0;
                    }
                };
            }

            public void addListener(CacheEventHandler listener) {
            }

            public void removeListener(CacheEventHandler listener) {
            }
        };
        ThumbnailsSidebarContent content = new ThumbnailsSidebarContent(slides, mediaSet, filter,
            new MediaKeyArray(new MediaIdentifier[0]), cache, new MutableValue<MediaSetItem>(MediaSetItem.NONE),
            ActionGroup.EMPTY, filterActions, Action2.NONE);
        final JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(content);
            frame.setSize(300, 900);
            frame.setVisible(true);
        });
        try {
            assertEquals(3, waitForAsked(asked), "shown first");
            asked.clear();
            filterActions.getAction(MediaSetFilterAction.SORT_ACTION)
                .perform(MediaSetFilterParameter.SortOrder.TITLE_DESCENDING, "user");
            assertEquals(3, waitForAsked(asked), "shown again after the sort, without a scroll");
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    void thePathOfAnEntryRunsFromTheRootToIt() throws Exception {
        List<MediaSetItem> items = new ArrayList<MediaSetItem>();
        for (String name : new String[] {"a.tif", "b.tif", "c.tif"}) {
            File file = new File(name);
            items.add(new MediaSetItemImpl(new FileSource(file), file.toURI().toURL(), name, name, false));
        }
        MutableValue<MediaSetHolder> mediaSet = new MutableValue<MediaSetHolder>(set(items));
        SlideCollection slides = new SlideCollection(new FilteredMediaSetSource(mediaSet,
            new ParameterStoreImpl<MediaSetFilterParameter>(MediaSetFilterParameter.DEFAULTS)), mediaSet, true);
        ThumbnailTreeModel model = new ThumbnailTreeModel(slides);
        MediaIdentifier b = items.get(1).getLayer().getMediaIdentifier();
        assertArrayEquals(new Object[] {model.getRoot(), slides.findItem(b)}, model.getPathFor(b).getPath());
        model.destroy();
    }

    private static int waitForAsked(Set<MediaIdentifier> asked) throws Exception {
        for (int i = 0; i < 50 && asked.size() < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(100);
        }
        return asked.size();
    }

    /** A media set of the given entries, shown from its first. */
    private static MediaSetHolder set(final List<MediaSetItem> items) {
        return (MediaSetHolder) Proxy.newProxyInstance(MediaSetHolder.class.getClassLoader(),
            new Class<?>[] {MediaSetHolder.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getEntries":
                        return items;
                    case "getEntryCount":
                        return items.size();
                    case "hasEntries":
                        return true;
                    case "getCurrentIndex":
                        return 1;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });
    }
}
