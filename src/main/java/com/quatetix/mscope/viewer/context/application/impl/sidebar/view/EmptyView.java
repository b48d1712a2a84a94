package com.quatetix.mscope.viewer.context.application.impl.sidebar.view;

import javax.swing.JComponent;

/**
 * The view of a sidebar component that shows nothing: the sidebars do not add a component with this view.
 */
public final class EmptyView extends JComponent {

    private static final long serialVersionUID = 1L;

    public static final EmptyView INSTANCE = new EmptyView();

    private EmptyView() {
    }
}
