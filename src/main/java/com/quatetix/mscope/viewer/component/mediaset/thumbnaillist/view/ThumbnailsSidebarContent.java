/*
 * Sidebar panel that shows one action button at the top right and a ThumbnailTree filling the
 * rest. Both are created in the constructor on the event thread through EdtExecutor.runAndWait and
 * registered with a ButtonFactory through track. destroy empties the panel on the event thread and
 * then destroys that factory. Activation and deactivation do nothing, the panel cannot be closed,
 * and it returns itself as its component.
 */
package com.quatetix.mscope.viewer.component.mediaset.thumbnaillist.view;

import viewer.display.ThumbnailCacheOperations;
import viewer.display.SlideCollection;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.ObservableValue;
import viewer.display.MediaKeyProvider;
import viewer.display.MediaSetHolder;
import viewer.display.ParameterModel;
import viewer.display.ActionLookup;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.view.buttons.SimpleActionNoParamButton;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterAction;
import com.quatetix.mscope.viewer.component.mediaset.filter.MediaSetFilterParameter;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ThumbnailsSidebarContent extends JComponent implements SidebarComponent {

    /**
     * Collects the components created in buildContent so destroy can release them together.
     */
    private final ButtonFactory resources = new ButtonFactory();

    public ThumbnailsSidebarContent(SlideCollection slides, ObservableValue<MediaSetHolder> mediaSetSource, ParameterModel<MediaSetFilterParameter> parameterModel,
            MediaKeyProvider<MediaIdentifier> mediaKeySource, ThumbnailCacheOperations cacheOperations, ObservableValue<MediaSetItem> itemSource, ActionGroup<MediaSetItem> actionHandler,
            ActionLookup<MediaSetFilterAction> filterActions, Action2 action) {
        buildContent(slides, mediaSetSource, parameterModel, mediaKeySource, cacheOperations, itemSource, actionHandler, filterActions, action);
    }

    @Override
    public void destroy() {
        // Empties the panel on the event thread and waits for that to finish before the tracked
        // components are destroyed.
        EdtExecutor.runAndWait(new Runnable() {

            @Override
            public void run() {
                setLayout(null);
                removeAll();
            }
        });
        resources.destroy();
    }

    private void buildContent(final SlideCollection slides, final ObservableValue<MediaSetHolder> mediaSetSource, final ParameterModel<MediaSetFilterParameter> parameterModel,
            final MediaKeyProvider<MediaIdentifier> mediaKeySource, final ThumbnailCacheOperations cacheOperations, final ObservableValue<MediaSetItem> itemSource,
            final ActionGroup<MediaSetItem> actionHandler, final ActionLookup<MediaSetFilterAction> filterActions, final Action2 action) {
        EdtExecutor.runAndWait(new Runnable() {

            @Override
            public void run() {
                setLayout(new BorderLayout());

                final JPanel buttonPanel = new JPanel(new BorderLayout());
                // The button sits on the east side of a panel placed north, so it appears at the
                // top right above the tree.
                buttonPanel.add(resources.track(new SimpleActionNoParamButton(action)), BorderLayout.EAST);
                add(buttonPanel, BorderLayout.NORTH);
                
                final ThumbnailTree tree = resources.track(new ThumbnailTree(slides, mediaSetSource, parameterModel, mediaKeySource,
                cacheOperations, itemSource, actionHandler, filterActions));
                add(tree, BorderLayout.CENTER);
                // initView is called only after the tree has been added to this panel.
                tree.initView();
            }
        });
    }

    @Override
    public void activate() {
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    @Override
    public void deactivate() {
    }

    public Dimension getPreferredSize() {
        final Dimension dim = super.getPreferredSize();
        // Keeps the preferred height and clamps the width to the range 200 to 265: a natural width
        // of 150 gives 200, 300 gives 265, and 230 stays 230.
        return new Dimension(Math.max(200, Math.min(dim.width, 265)), dim.height);
    }

    @Override
    public Component getComponent() {
        return this;
    }

}
