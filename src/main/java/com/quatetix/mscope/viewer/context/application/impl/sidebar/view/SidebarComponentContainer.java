/*
 * Wraps one sidebar component in a panel: a gradient title bar showing the section description,
 * with the component's view below it. Building and tearing down run on the Swing event thread, and
 * calls from other threads are re-posted there, so the constructor may return before the children
 * exist. Visibility changes are forwarded to the component as activate and deactivate.
 */
package com.quatetix.mscope.viewer.context.application.impl.sidebar.view;

import viewer.display.Choice;

import com.quatetix.mscope.common.Destroyable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Container for a single sidebar component.
 */
public class SidebarComponentContainer extends JPanel implements Destroyable
{
    public SidebarComponentContainer(SidebarComponent component, Choice sectionModel)
    {
        this.component = component;
        this.sectionModel = sectionModel;

        buildUi();
    }

    private void buildUi()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    buildUi();
                }
            });
            return;
        }

        final JPanel top = new JPanel(new BorderLayout());
        top.setBorder(new EmptyBorder(0, 0, 0, 0));
        // The label fills its own area with a vertical gradient from light gray at the top to gray
        // at the bottom. It then paints its text with opaque turned off, so the default background
        // fill does not cover the gradient, and turns opaque back on afterwards.
        final JLabel title = new JLabel(sectionModel.getDescription())
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setPaint(new GradientPaint(0, 0, Color.LIGHT_GRAY, 0, getSize().height, Color.GRAY));
                g2.fillRect(0, 0, getSize().width, getSize().height);
                g2.dispose();
                setOpaque(false);
                super.paintComponent(g);
                setOpaque(true);
            }
        };

        title.setBorder(new EmptyBorder(3, 3, 3, 3));
        title.setOpaque(true);

        top.add(title, BorderLayout.CENTER);

        final JPanel borderedSubComponent = new JPanel(new BorderLayout());
        // Closable components get no top padding; all others get 9 pixels above the view.
        final int space = component.isClosable() ? 0 : 9;
        borderedSubComponent.setBorder(new EmptyBorder(space, 3, 3, 3));
        final Component view = component.getComponent();
        borderedSubComponent.add(view, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(borderedSubComponent, BorderLayout.CENTER);

        revalidate();
    }

    @Override
    public void destroy()
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    destroy();
                }
            });
            return;
        }

        // Removes the children only; the wrapped component itself is not notified here.
        removeAll();
    }

    public String getTitle()
    {
        // Returns the section key rather than the visible description, because SidebarImpl
        // compares this value with the selected key.
        return sectionModel.getKey();
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Acts only on a real change, so repeated calls with the same value do not activate or
        // deactivate twice. The component is notified before the panel's own visibility changes.
        if (visible != isVisible())
        {
            if (visible)
            {
                component.activate();
            }
            else
            {
                component.deactivate();
            }
            super.setVisible(visible);
        }
    }

    private Choice sectionModel;
    private SidebarComponent component;
}
