package com.quatetix.mscope.viewer.context.application.impl.sidebar.view;

import com.quatetix.mscope.common.Destroyable;

import java.awt.Component;

/**
 * A section of a sidebar: a view that the sidebar shows under the section's title, told when it is shown and
 * hidden.
 */
public interface SidebarComponent extends Destroyable {

    /** No section: the sidebars add nothing for it. */
    SidebarComponent NONE = new SidebarComponent() {
        @Override
        public boolean isClosable() {
            return false;
        }

        @Override
        public void activate() {
            // shows nothing
        }

        @Override
        public void deactivate() {
            // shows nothing
        }

        @Override
        public Component getComponent() {
            return EmptyView.INSTANCE;
        }

        @Override
        public void destroy() {
            // holds nothing
        }
    };

    /**
     * @return whether the view fills its section up to the title, without the inner margin
     */
    boolean isClosable();

    /**
     * The section is shown.
     */
    void activate();

    /**
     * The section is hidden.
     */
    void deactivate();

    /**
     * @return the view of the section
     */
    Component getComponent();
}
