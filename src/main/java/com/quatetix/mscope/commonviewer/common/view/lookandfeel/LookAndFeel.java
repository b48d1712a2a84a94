/*
 * Defines how a look and feel sizes a component and applies borders for its enabled, hover,
 * highlight and selected states. It also offers three shared instances.
 */
package com.quatetix.mscope.commonviewer.common.view.lookandfeel;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.border.Border;

public interface LookAndFeel {
    LookAndFeel BASIC = new BorderLookAndFeel();

    /**
     * Bordered style: one default border of size 4 serves both the normal and the state case, and
     * a lowered border of size 4 is used when highlighted. Each border object is created once and
     * shared by every component.
     */
    LookAndFeel BORDERED = new BorderLookAndFeel() {
        private final Border defaultBorder = new DefaultBorder(4);
        private final Border loweredBorder = new LoweredBorder(4);
        @Override
        protected Border getBorder(JComponent jComponent) {
            return defaultBorder;
        }
        @Override
        protected Border getStateBorder(JComponent jComponent) {
            return defaultBorder;
        }
        @Override
        protected Border getHighlightBorder(JComponent jComponent) {
            return loweredBorder;
        }
    };

    /**
     * Leaves components untouched and reports a border size of zero.
     */
    LookAndFeel NONE = new LookAndFeel() {
        @Override
        public void applyPreferredSize(JComponent jComponent, Dimension dimension) {
            // no-op
        }

        @Override
        public void applyState(JComponent jComponent, boolean b, boolean b1) {
            // no-op
        }

        @Override
        public void applyHighlight(JComponent jComponent, boolean b, boolean b1) {

            // no-op
        }

        @Override
        public int getBorderSize() {
            return 0;
        }
    };

    void applyPreferredSize(JComponent jComponent, Dimension dimension);

    void applyState(JComponent jComponent, boolean enabled, boolean hover);

    void applyHighlight(JComponent jComponent, boolean highlight, boolean selected);

    /**
     * @return the border size in pixels
     */
    int getBorderSize();
}
