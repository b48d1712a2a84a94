/*
 * Swing side panel that shows two attribute tables stacked in a vertical split, with a button for
 * choosing overlay attributes above them. The constructor stores the view model and update action,
 * then has the layout built through EdtExecutor. The upper table edits ATTRIBUTES through the
 * update action, the lower one shows SLIDE_ATTRIBUTES with an empty action group, and the settings
 * object decides which of the two are placed. The button and both tables are tracked by one
 * ButtonFactory, which destroy tears down after handing the removal of the children to the
 * executor.
 */
package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.Messages;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.util.NamedValue;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.buttons.SimpleActionNoParamButton;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A panel representing the metadata for the current image.
 */
class AttributeSidebarView extends JComponent implements SidebarComponent
{
    /** Disposes of the created components. */
    private final ButtonFactory disposer = new ButtonFactory();

    /** Attribute panel view model. */
    private final AttributeViewModel viewModel;

    /** Control to edit the values. */
    private final ActionGroup<NamedValue> updateAction;

    /**
     * Create a view.
     *
     * @param viewModel data.
     * @param updateAction for editing values in the view.
     * @param selectOverlayAttributesAction allows user to select overlay attributes.
     * @param selectorComponent determines if data is shown.
     */
    public AttributeSidebarView(final AttributeViewModel viewModel,
                                final ActionGroup<NamedValue> updateAction,
                                final Action2 selectOverlayAttributesAction,
                                final AttributesSettings selectorComponent)
    {
        this.viewModel = viewModel;
        this.updateAction = updateAction;
        // Both fields are assigned before buildLayout is called, so the layout Runnable can read
        // them whether the executor runs it at once or later.
        buildLayout(selectOverlayAttributesAction, selectorComponent);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy()
    {
        // Removing the children and dropping the layout touch Swing state, so they go through
        // EdtExecutor just as building the layout did.
        EdtExecutor.runOnEdt(new Runnable()
            {
                /** {@inheritDoc} */
                @Override
                public void run()
                {
                    removeAll();
                    setLayout(null);
                }
            });
        // Destroys the tracked button and both tables. This call is made on the calling thread
        // right after the removal is handed to the executor.
        disposer.destroy();
    }

    /**
     * Generate components and link to model.
     *
     * @param selectOverlayAttributesAction allows user to select overlay attributes.
     * @param selectorComponent determines if data is shown.
     **/
    private void buildLayout(final Action2 selectOverlayAttributesAction, final AttributesSettings selectorComponent)
    {
        EdtExecutor.runOnEdt(new Runnable()
            {
                /** {@inheritDoc} */
                @Override
                public void run()
                {
                    setLayout(new BorderLayout());
                    final JPanel optionsControl = new JPanel(new BorderLayout());

                    // The button is tracked so that destroy disposes of it; it sits at the east
                    // end of the strip above the tables.
                    optionsControl.add(disposer.track(new SimpleActionNoParamButton(selectOverlayAttributesAction)),
                                       BorderLayout.EAST);
                    add(optionsControl, BorderLayout.NORTH);

                    final JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

                    // This table receives the update action, so its value cells can become
                    // editable, and cell selection is switched on for it right after it is
                    // created.
                    final SortableTableComponent imageTable = disposer.track(new SortableTableComponent(
                                                                                                     Messages.get("viewer.views.tools.attributes.mscope", new Object[0]),
                                                                                                     AttributeParameter.ATTRIBUTES,
                                                                                                     AttributeSidebarView.this.viewModel,
                                                                                                     AttributeSidebarView.this.updateAction));
                    imageTable.setCellSelection(true);

                    // This table is given ActionGroup.EMPTY instead of the update action, so no
                    // update handler is wired to its cells.
                    final SortableTableComponent overlayTable = disposer.track(new SortableTableComponent(
                                                                                                       Messages.get("viewer.views.tools.attributes.image", new Object[0]),
                                                                                                       AttributeParameter.SLIDE_ATTRIBUTES,
                                                                                                       AttributeSidebarView.this.viewModel,
                                                                                                       ActionGroup.EMPTY));

                    // Both tables are always built and tracked, but each is placed only when its
                    // setting is on. With both off the split pane stays empty; with one off, that
                    // half is left empty.
                    if (selectorComponent.isApiAttributesEnabled())
                    {
                        splitter.setTopComponent(imageTable);
                    }
                    if (selectorComponent.isSlideAttributesEnabled())
                    {
                        splitter.setBottomComponent(overlayTable);
                    }

                    // The width is fixed at 200 pixels, and the height is this component's
                    // preferred height at the moment the runnable runs.
                    splitter.setPreferredSize(new Dimension(200, AttributeSidebarView.this.getPreferredSize().height));
                    // A weight of 0.5 shares any extra height equally between the two halves.
                    splitter.setResizeWeight(0.5);
                    splitter.setBorder(null);
                    add(splitter, BorderLayout.CENTER);
                }
            });
    }

    /** {@inheritDoc} */
    @Override
    public boolean isClosable()
    {
        // Reports false, so the sidebar is treated as not closable.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void activate()
    {
    }

    /** {@inheritDoc} */
    @Override
    public void deactivate()
    {
    }

    /** {@inheritDoc} */
    @Override
    public Component getComponent()
    {
        // The view serves as its own Swing component.
        return this;
    }
}
