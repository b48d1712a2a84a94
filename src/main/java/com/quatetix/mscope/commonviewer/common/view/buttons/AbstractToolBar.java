package com.quatetix.mscope.commonviewer.common.view.buttons;

import viewer.display.Action2;
import viewer.display.Messages;
import viewer.display.ObservableValue;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageLoader;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.lookandfeel.LookAndFeel;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

/**
 * A toolbar of named buttons. A button's icon is looked up in the messages under
 * {@code <icon prefix>.<button name>}; without an icon the button shows its name, which is also its tooltip. The
 * buttons stand in the toolbar's order of names (a button's group, else its own name); those whose name is not in
 * the order come first, each in the order it was added. Adding returns the {@link ActionResult} that removes the
 * button again.
 */
public abstract class AbstractToolBar extends JToolBar implements Destroyable {

    private static final Logger LOG = Logger.getLogger(AbstractToolBar.class);

    private final String iconPrefix;
    private final Dimension buttonSize;
    private final LookAndFeel lookAndFeel;
    private final Map<String, AbstractButton> buttons = new LinkedHashMap<String, AbstractButton>();
    private final List<String> order;
    private final Map<String, Integer> ranks = new ConcurrentHashMap<String, Integer>();
    private volatile String group;

    /**
     * @param iconPrefix  the prefix of the icon keys of the buttons, null for buttons without icons
     * @param buttonSize  the size of the buttons, null for their preferred size
     * @param lookAndFeel the look of the buttons
     * @param order       the comma separated names in the order of their buttons, null for the order of adding
     */
    protected AbstractToolBar(String iconPrefix, Dimension buttonSize, LookAndFeel lookAndFeel, String order) {
        this.order = order != null ? Arrays.asList(order.trim().split("\\s*,\\s*")) : Collections.<String>emptyList();
        this.iconPrefix = iconPrefix;
        this.buttonSize = buttonSize;
        this.lookAndFeel = lookAndFeel != null ? lookAndFeel : LookAndFeel.NONE;
        setFloatable(false);
        setOpaque(false);
    }

    /**
     * Names the group (a name in the order) of the buttons added from now on, null for their own names.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * @return whether a button of that name is on the toolbar
     */
    public synchronized boolean hasButton(String name) {
        return buttons.containsKey(name);
    }

    /**
     * Adds a button at its place in the toolbar's order (after those of its rank or lower); a name that has a
     * button already keeps that one (each viewport adds the same sidebar sections).
     *
     * @return removes (and destroys) the button
     */
    public ActionResult addButton(final String name, final AbstractButton button) {
        synchronized (this) {
            if (buttons.containsKey(name)) {
                button.destroy();
                return ActionResult.NONE;
            }
            buttons.put(name, button);
        }
        final int rank = order.indexOf(group != null ? group : name);
        ranks.put(name, rank);
        prepare(name, button);
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                add(button, placeOf(rank));
                revalidate();
                repaint();
            }
        });
        return removal(name, button);
    }

    /**
     * Replaces the button of that name by one that performs the action, at the same place.
     *
     * @return removes (and destroys) the new button
     */
    public ActionResult updateButton(String name, Action2 action) {
        return replaceButton(name, new SimpleActionNoParamButton(action));
    }

    /**
     * Replaces the button of that name by one that performs the action and shows the state, at the same place.
     *
     * @return removes (and destroys) the new button
     */
    public ActionResult updateToggleButton(String name, Action2 action, ObservableValue<Boolean> state) {
        return replaceButton(name, new TogglingActionButton(action, state));
    }

    private ActionResult replaceButton(final String name, final AbstractButton button) {
        final AbstractButton old;
        synchronized (this) {
            old = buttons.put(name, button);
        }
        prepare(name, button);
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                int index = old != null ? getComponentIndex(old) : -1;
                if (index >= 0) {
                    remove(index);
                    add(button, index);
                } else {
                    add(button);
                }
                revalidate();
                repaint();
            }
        });
        if (old != null) {
            old.destroy();
        }
        return removal(name, button);
    }

    /**
     * @return the index before the first button of a higher rank, -1 (the end) if none
     */
    private int placeOf(int rank) {
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            Integer other = components[i].getName() != null ? ranks.get(components[i].getName()) : null;
            if (other != null && other > rank) {
                return i;
            }
        }
        return -1;
    }

    private void prepare(String name, AbstractButton button) {
        button.setName(name);
        button.setStyle(lookAndFeel);
        ImageIcon icon = loadIcon(name);
        if (icon != null) {
            lookAndFeel.applyPreferredSize(button, buttonSize);
            button.setIcon(icon);
        } else if (button.getText() == null || button.getText().isEmpty()) {
            button.setText(name);
        }
        if (button.getToolTipText() == null) {
            button.setToolTipText(name);
        }
        button.applyStyle();
    }

    private ImageIcon loadIcon(String name) {
        if (iconPrefix == null) {
            return null;
        }
        String key = iconPrefix + "." + name;
        String path = Messages.getMessageWithDefault(key, null);
        if (path == null) {
            LOG.debug("No icon for " + key);
            return null;
        }
        java.net.URL url = ImageLoader.load(path);
        return url != null ? new ImageIcon(url) : null;
    }

    private ActionResult removal(final String name, final AbstractButton button) {
        return new ActionResult() {
            @Override
            public void deactivate() {
                synchronized (AbstractToolBar.this) {
                    if (buttons.get(name) == button) {
                        buttons.remove(name);
                    }
                }
                EdtExecutor.runOnEdt(new Runnable() {
                    @Override
                    public void run() {
                        remove(button);
                        revalidate();
                        repaint();
                    }
                });
                button.destroy();
            }
        };
    }

    /**
     * Removes and destroys all buttons.
     */
    @Override
    public void destroy() {
        final AbstractButton[] all;
        synchronized (this) {
            all = buttons.values().toArray(new AbstractButton[buttons.size()]);
            buttons.clear();
        }
        for (AbstractButton button : all) {
            button.destroy();
        }
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                removeAll();
            }
        });
    }
}
