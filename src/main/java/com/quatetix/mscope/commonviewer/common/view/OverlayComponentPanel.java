package com.quatetix.mscope.commonviewer.common.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A transparent panel over an image display that places each child at its preferred size at the edge or corner
 * given by its {@link OverlayComponentPosition} constraint. Children at the same place are stacked inwards.
 */
public class OverlayComponentPanel extends JPanel {

    private static final int GAP = 4;

    public OverlayComponentPanel() {
        super(new OverlayLayout());
        setOpaque(false);
    }

    /**
     * Places the children by their positions.
     */
    static final class OverlayLayout implements LayoutManager2 {

        private final Map<Component, OverlayComponentPosition> positions =
            new LinkedHashMap<Component, OverlayComponentPosition>();

        @Override
        public void addLayoutComponent(Component component, Object constraints) {
            if (!(constraints instanceof OverlayComponentPosition)) {
                throw new IllegalArgumentException("An overlay needs an OverlayComponentPosition, not " + constraints);
            }
            positions.put(component, (OverlayComponentPosition) constraints);
        }

        @Override
        public void addLayoutComponent(String name, Component component) {
            throw new IllegalArgumentException("An overlay needs an OverlayComponentPosition");
        }

        @Override
        public void removeLayoutComponent(Component component) {
            positions.remove(component);
        }

        @Override
        public void layoutContainer(Container parent) {
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right;
            int height = parent.getHeight() - insets.top - insets.bottom;
            Map<OverlayComponentPosition, Integer> offsets =
                new LinkedHashMap<OverlayComponentPosition, Integer>();

            for (Map.Entry<Component, OverlayComponentPosition> entry : positions.entrySet()) {
                Component component = entry.getKey();
                if (!component.isVisible()) {
                    continue;
                }
                OverlayComponentPosition position = entry.getValue();
                Dimension size = component.getPreferredSize();
                int w = Math.min(size.width, width);
                int h = Math.min(size.height, height);
                Integer used = offsets.get(position);
                int offset = used != null ? used : GAP;

                int x;
                int y;
                switch (position) {
                    case N:
                        x = (width - w) / 2;
                        y = offset;
                        offset += h + GAP;
                        break;
                    case S:
                        x = (width - w) / 2;
                        y = height - h - offset;
                        offset += h + GAP;
                        break;
                    case W:
                        x = offset;
                        y = (height - h) / 2;
                        offset += w + GAP;
                        break;
                    case E:
                        x = width - w - offset;
                        y = (height - h) / 2;
                        offset += w + GAP;
                        break;
                    case NE:
                        x = width - w - GAP;
                        y = offset;
                        offset += h + GAP;
                        break;
                    case SE:
                        x = width - w - GAP;
                        y = height - h - offset;
                        offset += h + GAP;
                        break;
                    case SW:
                        x = GAP;
                        y = height - h - offset;
                        offset += h + GAP;
                        break;
                    default:
                        throw new IllegalStateException("Unknown position " + position);
                }
                offsets.put(position, offset);
                component.setBounds(insets.left + x, insets.top + y, w, h);
            }
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return parent.getSize();
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension maximumLayoutSize(Container target) {
            return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        @Override
        public float getLayoutAlignmentX(Container target) {
            return 0.5f;
        }

        @Override
        public float getLayoutAlignmentY(Container target) {
            return 0.5f;
        }

        @Override
        public void invalidateLayout(Container target) {
            // positions are kept per component; nothing is cached between layouts
        }
    }
}
