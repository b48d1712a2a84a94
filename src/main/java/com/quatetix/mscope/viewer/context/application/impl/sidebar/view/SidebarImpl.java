/*
 * Builds a sidebar panel from two parts: a vertical toolbar holding a close button and one button
 * per section, and a content area that shows at most one registered component at a time. Both
 * parts listen to the shared ItemGroup model. Its active flag opens or closes the sidebar, and its
 * selected key chooses which section's container is visible. addComponent registers a container
 * and a button together, and the returned result's deactivation removes the container. Swing work
 * is moved onto the event thread, and destroy releases the listeners and children of both parts.
 */
package com.quatetix.mscope.viewer.context.application.impl.sidebar.view;

import viewer.display.ItemGroup;
import viewer.display.Choice;
import viewer.display.ChangeListener3;
import viewer.display.Messages;
import viewer.display.ObserverAdapter;

import com.quatetix.mscope.common.KeyedDestroyable;
import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.view.buttons.AbstractButton;
import com.quatetix.mscope.commonviewer.common.view.buttons.AbstractTogglingButton;
import com.quatetix.mscope.commonviewer.common.view.buttons.AbstractToolBar;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class SidebarImpl extends JPanel implements AbstractSidebar
{
    /**
     * Size given to every toolbar button.
     */
    public static final Dimension BUTTON_SIZE = new Dimension(32, 32);
    /**
     * Overlay colors for the "!" mark on section buttons: red for a checked section, dark green
     * for an active one.
     */
    public static final Color ERROR_COLOR = Color.RED;
    public static final Color WARNING_COLOR = Color.GREEN.darker();


    public SidebarImpl(final ItemGroup model, int side, String buttonToolbarId)
    {
        this.sidebarModel = model;
        this.sidebarSide = side;
        // create the button area and components area
        this.buttonHolder = new ButtonHolder(buttonToolbarId);
        this.componentHolder = new ComponentHolder();

        buildLayout();
    }

    @Override
    public void destroy()
    {
        // The null checks make a second destroy harmless, since both holders are cleared after
        // their first disposal.
        EdtExecutor.runOnEdt(new Runnable()
        {
            @Override
            public void run()
            {
                if (buttonHolder != null)
                {
                    buttonHolder.destroy();
                    buttonHolder = null;
                }

                if (componentHolder != null)
                {
                    componentHolder.disposeHolder();
                    componentHolder = null;
                }

                // restore default values of everything
                SidebarImpl.this.removeAll();
                SidebarImpl.this.setLayout(null);
            }
        });
    }

    private void buildLayout()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    buildLayout();
                }
            });
            return;
        }
        setLayout(new BorderLayout());

        // A side value of 2 puts the button bar on the left edge; any other value puts it on the
        // right. The close button's arrow uses the same test.
        if (sidebarSide == 2)
        {
            add(buttonHolder, BorderLayout.WEST);
            add(componentHolder, BorderLayout.CENTER);
        }
        else
        {
            add(buttonHolder, BorderLayout.EAST);
            add(componentHolder, BorderLayout.CENTER);
        }
    }

    @Override
    public int getSide()
    {
        return sidebarSide;
    }

    /**
     * Adds a component with the specified id to the sidebar
     * @param id - unique id of the component
     * @param sidebarComponent - the components that handles the view-part
     * @return result of the action, offers undo.
     */
    @Override
    public ActionResult addComponent(String id, SidebarComponent sidebarComponent)
    {
        // Combines the content registration and the new section button into one result.
        return new ActionResult.CompositeSubscription(componentHolder.registerComponent(id, sidebarComponent),
                                          buttonHolder.addSection(id));
    }

    @Override
    public JComponent getComponent()
    {
        return this;
    }

    private final int sidebarSide;
    private final ItemGroup sidebarModel;

    // holds the section buttons and additional tool buttons like 'close'
    private ButtonHolder buttonHolder;
    // the holder of all the sub-components that provide the actual functionality in a sidebar
    private ComponentHolder componentHolder;

    /**
     * Content area with no layout manager; doLayout sizes the children itself. It listens to the
     * sidebar model and keeps visibleComponent in step with the selected key.
     */
    private class ComponentHolder extends JPanel implements ChangeListener3<ItemGroup>
    {
        private ComponentHolder()
        {
            components = new HashMap<String, SidebarComponentContainer>();
            sidebarModel.addListener(this);

            setupAppearance();
        }

        private void setupAppearance()
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setupAppearance();
                    }
                });
                return;
            }

            // The layout is null because doLayout below positions the children directly.
            setLayout(null);
            setBorder(BorderFactory.createEtchedBorder());
        }

        /**
         * Shows the selected component in the sidebar.
         * @param model - ItemGroup set of sections for this sidebar
         */
        @Override
        public void onChange(ItemGroup model)
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onChange(model);
                    }
                });
                return;
            }

            // While the sidebar is active, the selected section is shown only when it differs from
            // what is already visible, so repeated notifications with the same key just
            // revalidate. An empty or unregistered key leaves every container hidden, and an
            // inactive sidebar hides everything.
            if (sidebarModel.isActive())
            {
                final String selectedKey = sidebarModel.getSelectedKey();
                final String visibleComponentName = (visibleComponent != null ? visibleComponent.getTitle() : null);

                if (!TextUtils.areEqual(selectedKey, visibleComponentName))
                {
                    // hide the old component before showing the new one
                    hideAll();
                    if (!TextUtils.isEmpty(selectedKey))
                    {
                        // components holds only registered keys; an unknown key yields null, and
                        // nothing is shown.
                        visibleComponent = components.get(selectedKey);
                        if (visibleComponent != null)
                        {
                            visibleComponent.setVisible(true);
                        }
                    }
                }
            }
            else
            {
                hideAll();
            }

            revalidate();
        }

        @Override
        public Dimension getPreferredSize()
        {
            return (visibleComponent != null) ? visibleComponent.getPreferredSize() : super.getPreferredSize();
        }

        @Override
        public Dimension getMinimumSize()
        {
            // Returns the visible container's preferred size as the minimum too, so the sidebar
            // does not shrink below what the shown section asks for.
            return (visibleComponent != null) ? visibleComponent.getPreferredSize() : super.getMinimumSize();
        }


        private void hideAll()
        {
            visibleComponent = null;
            // Hides every child, not just the last visible one, so no two containers can end up
            // shown together.
            Component[] mustAlreadyBeHidden = getComponents();
            for (Component componentToHide : mustAlreadyBeHidden)
            {
                componentToHide.setVisible(false);
            }
        }

        @Override
        public void doLayout()
        {
            synchronized(getTreeLock())
            {
                Component[] components = getComponents();
                for (Component component : components)
                {
                    if (component.isVisible())
                    {
                        // The visible child fills the panel inset by 2 pixels on each side, so in
                        // a 200 by 400 panel it gets bounds 2, 2, 196, 396. Hidden children are
                        // collapsed to zero size.
                        component.setBounds(2, 2,
                                getWidth()-4, getHeight()-4);
                    }
                    else
                    {
                        component.setBounds(0, 0, 0, 0);
                    }
                }
            }
        }

        /**
         * Called from SidebarImpl.addSidebarComponent
         */
        private ActionResult registerComponent(final String sectionName, SidebarComponent sidebarComponent)
        {
            // if we can't get a view, we can't add the component
            if (sidebarComponent == SidebarComponent.NONE || sidebarComponent.getComponent() == EmptyView.INSTANCE)
            {
                // Components without a real view are rejected with ActionResult.NONE, so nothing
                // is added and there is nothing to undo.
                return ActionResult.NONE;
            }

            addComponent(sectionName, sidebarComponent);

            return new ActionResult()
            {
                @Override
                public void deactivate()
                {
                    removeComponent(sectionName);
                }
            };
        }

        private void addComponent(final String sectionName, final SidebarComponent sidebarComponent)
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        registerComponent(sectionName, sidebarComponent);
                    }
                });
                return;
            }

            // The section's model item supplies the container's title text and its key.
            SidebarComponentContainer container = new SidebarComponentContainer(sidebarComponent, sidebarModel.getItem(sectionName));
            components.put(sectionName, container);
            // A new container stays hidden until a later model change selects it.
            container.setVisible(false); // until we know which shall be selected
            add(container);
        }

        private void removeComponent(final String sectionName)
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removeComponent(sectionName);
                    }
                });
                return;
            }

            // Unknown names are ignored, so removing the same section twice is harmless.
            SidebarComponentContainer container = components.remove(sectionName);
            if (container != null)
            {
                // Clearing the reference keeps size queries and the next onChange from using a
                // removed container.
                if (container == visibleComponent)
                {
                    visibleComponent = null;
                }
                remove(container);
                container.destroy();
                revalidate();
                repaint();
            }
        }

        private void disposeHolder()
        {
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        disposeHolder();
                    }
                });
                return;
            }

            // Stops listening first, so no model change arrives while the containers are being
            // destroyed. Afterwards components is null.
            sidebarModel.removeListener(this);
            if (components != null)
            {
                for (SidebarComponentContainer containerComponent : components.values())
                {
                    containerComponent.destroy();
                }
                components.clear();
                components = null;
            }
            setLayout(null);
            removeAll();
        }

        private Map<String,SidebarComponentContainer> components;
        private SidebarComponentContainer visibleComponent = null;
    }

    private class ButtonHolder extends AbstractToolBar
    {
        /**
         * The close button is always the first button in the vertical toolbar; section buttons
         * follow in registration order.
         */
        private ButtonHolder(final String key)
        {
            super("config.img.sidebar", BUTTON_SIZE, LookAndFeel.BASIC, key);
            setBorderPainted(false);
            setOrientation(JToolBar.VERTICAL);

            addButton("close", new CloseButton());
        }

        /**
         * Called from SidebarImpl.addSidebarComponent
         */
        private ActionResult addSection(final String name)
        {
            return  addButton(name, new SectionButton(name));
        }

        /**
         * Button that opens and closes the sidebar panel.
         */
        private class CloseButton extends AbstractButton implements ChangeListener3<ItemGroup>
        {
            private CloseButton()
            {
                initButton();
                sidebarModel.addListener(this);
            }

            @Override
            public void destroy()
            {
                try
                {
                    sidebarModel.removeListener(this);
                }
                finally
                {
                    super.destroy();
                }
            }

            @Override
            public String getLabel()
            {
                // The arrow depends on both the open state and the side. Open on a side other than
                // 2 gives ">>", open on side 2 gives "<<", and a closed sidebar reverses each
                // case.
                return sidebarModel.isActive() ^ (sidebarSide == 2) ? ">>" : "<<";
            }

            @Override
            protected String getTooltip()
            {
                return sidebarModel.isActive() ? Messages.get("viewer.sidebar.close.description") : Messages.get("viewer.sidebar.open.description");
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only flips the model's active flag; the content holder and the buttons update
                // through their model listeners.
                sidebarModel.setActive(! sidebarModel.isActive());
            }

            @Override
            public void onChange(ItemGroup observable)
            {
                refresh();
            }
        }

        private class SectionButton  extends AbstractTogglingButton implements KeyedDestroyable
        {
            /**
             * Initialize the section button for a particular sidebar section.
             * @param key - id of the component
             */
            private SectionButton(final String key)
            {
                this.id = key;
                // The sidebar model must hold an item for this key, since sectionModel is used
                // below without a null check.
                sectionModel = sidebarModel.getItem(key);
                initButton();

                sectionModel.addListener(sectionObserver);
                sidebarModel.addListener(sidebarObserver);
                // The enabled state is read from the section model at creation and again on every
                // section change.
                refreshEnabled();
            }

            @Override
            public void destroy()
            {
                // Listeners are detached before super.destroy, which runs even if detaching
                // throws.
                try
                {
                    sidebarModel.removeListener(sidebarObserver);
                    sidebarObserver = null;
                    sectionModel.removeListener(sectionObserver);
                    sectionObserver = null;
                }
                finally
                {
                    super.destroy();
                }
            }

            private void refreshEnabled()
            {
                if (!SwingUtilities.isEventDispatchThread())
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshEnabled();
                        }
                    });
                    return;
                }

                this.setEnabled(sectionModel.isEnabled());
            }

            @Override
            protected boolean isActive()
            {
                // The button is shown pressed only while the sidebar is open on this section.
                return sidebarModel.isActive() && id.equals(sidebarModel.getSelectedKey());
            }

            @Override
            public String getLabel()
            {
                return null;
            }

            @Override
            protected String getTooltip()
            {
                return sectionModel.getHelpText();
            }

            @Override
            public void actionPerformed(ActionEvent event)
            {
                // Clicking the section that is already selected opens or closes the sidebar;
                // clicking another section selects it and always opens the sidebar.
                if (id.equals(sidebarModel.getSelectedKey()))
                {
                    sidebarModel.setActive(! sidebarModel.isActive());
                }
                else
                {
                    sidebarModel.setSelectedKey(id);
                    sidebarModel.setActive(true);
                }
            }

            @Override
            public String getKey()
            {
                return id;
            }

            @Override
            protected void paintComponent(final Graphics g)
            {
                super.paintComponent(g);
                if (isEnabled())
                {
                    // A checked section takes precedence over an active one, so a section that is
                    // both gets the error color. Nothing is drawn on a disabled button.
                    Color overlayColor = null;
                    if (sectionModel.isChecked())
                    {
                        overlayColor = ERROR_COLOR;
                    }
                    else if (sectionModel.isActive())
                    {
                        overlayColor = WARNING_COLOR;
                    }

                    if (overlayColor != null)
                    {
                        g.setFont(g.getFont().deriveFont(20f).deriveFont(Font.BOLD));
                        // The mark is drawn twice: first a light gray copy at x 3 as a shadow,
                        // then the colored mark at x 1, 2 pixels higher.
                        g.setColor(Color.LIGHT_GRAY);
                        g.drawString("!", 3, g.getFontMetrics().getAscent());
                        g.setColor(overlayColor);
                        g.drawString("!", 1, g.getFontMetrics().getAscent() - 2);
                    }
                }
            }

            private final Choice sectionModel;
            private ChangeListener3<Choice> sectionObserver = new ObserverAdapter()
            {
                // On each section change the button updates its enabled state, toggle look and
                // painting, so the overlay mark follows the model.
                protected void onSectionChanged(Choice model)
                {
                    SectionButton.this.setEnabled(SectionButton.this.sectionModel.isEnabled());
                    SectionButton.this.refresh();
                    SectionButton.this.repaint();
                }

                @Override
                protected void handleChange(Object model)
                {
                    onSectionChanged((Choice) model);
                }
            };

            private ChangeListener3<ItemGroup> sidebarObserver = new ObserverAdapter()
            {
                // Sidebar changes only refresh the toggle state, since isActive depends on the
                // sidebar's open flag and selected key.
                protected void onSidebarChanged(ItemGroup model)
                {
                    SectionButton.this.refresh();
                }

                @Override
                protected void handleChange(Object model)
                {
                    onSidebarChanged((ItemGroup) model);
                }
            };
            private final String id;
        }
    }
}
