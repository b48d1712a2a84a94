/*
 * Vertical sidebar of a fixed 300-pixel width that shows one wrapping container for each added
 * SidebarComponent. It is visible only while its ItemGroup model is active. The constructor lays
 * it out on the event thread and registers an observer that applies the visibility again on every
 * model change; destroy unregisters that observer and empties the component.
 */
package com.quatetix.mscope.viewer.context.application.impl.ui;

import viewer.display.ChangeListener3;
import viewer.display.ItemGroup;
import viewer.display.ObserverAdapter;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponent;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarComponentContainer;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.EmptyView;
import com.quatetix.mscope.viewer.context.application.impl.sidebar.view.SidebarView;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class SimpleSidebar extends JComponent implements Destroyable, SidebarView {
    private final ItemGroup sidebarModel;

    public SimpleSidebar(ItemGroup sidebarModel) {
        this.sidebarModel = sidebarModel;
        initializeLayout();
        // sidebarObserver is set by a field initializer, which runs before this constructor body,
        // so it is already set here even though it is declared further down.
        sidebarModel.addListener(sidebarObserver);
    }

    @Override
    public void destroy() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                sidebarModel.removeListener(sidebarObserver);
                sidebarObserver = null;

                removeAll();
                setLayout(null);
            }
        });
    }

    private void initializeLayout() {
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                setLayout(new BoxLayout(SimpleSidebar.this, BoxLayout.PAGE_AXIS));
                setVisible(sidebarModel.isActive());
                setBorder(BorderFactory.createEtchedBorder());
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // All three size hints fix the width at 300 and take only the height from the box layout,
        // so layouts that honour the hints keep the sidebar 300 pixels wide.
        return new Dimension(300, super.getPreferredSize().height);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(300, super.getMinimumSize().height);
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(300, super.getMaximumSize().height);
    }

    @Override
    public ActionResult addComponent(String key, SidebarComponent component) {
        // NONE, and any component that wraps EmptyView, adds nothing; these return
        // ActionResult.NONE instead of a handle bound to a container.
        if ((component == SidebarComponent.NONE) || (component
                .getComponent() == EmptyView.INSTANCE))
            return ActionResult.NONE;

        final SidebarComponentContainer container = new SidebarComponentContainer(component, sidebarModel.getItem(key));
        add(container);

        // Deactivating destroys the container and then takes it out of this sidebar.
        return new ActionResult() {
            @Override
            public void deactivate() {
                container.destroy();
                remove(container);
            }
        };
    }

    private ChangeListener3<ItemGroup> sidebarObserver = new ObserverAdapter() {
        // This reads the field sidebarModel rather than the argument, so only the observed model's
        // state decides the visibility.
        protected void modelChanged(ItemGroup itemGroup) {
            setVisible(sidebarModel.isActive());
        }

        @Override
        protected void handleChange(Object source) {
            modelChanged((ItemGroup) source);
        }
    };
}
