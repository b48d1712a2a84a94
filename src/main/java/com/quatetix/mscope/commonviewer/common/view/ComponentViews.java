package com.quatetix.mscope.commonviewer.common.view;

import javax.swing.JComponent;

/**
 * Views made of plain Swing components.
 */
public final class ComponentViews {

    private ComponentViews() {
    }

    /**
     * A component as a view that is shown (active) while the component is visible.
     */
    public static class ComponentViewAdapter implements ViewElement {

        private final JComponent component;

        public ComponentViewAdapter(JComponent component) {
            this.component = component;
        }

        @Override
        public void setActive(final boolean active) {
            EdtExecutor.runOnEdt(new Runnable() {
                @Override
                public void run() {
                    if (component.isVisible() != active) {
                        component.setVisible(active);
                        if (component.getParent() != null) {
                            component.getParent().revalidate();
                        }
                    }
                }
            });
        }

        @Override
        public boolean isActive() {
            return component.isVisible();
        }
    }
}
