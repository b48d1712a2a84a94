package com.quatetix.mscope.viewer.component.mediastack;

import viewer.display.ActionLookup;
import viewer.display.Messages;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.ButtonFactory;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.mediaset.MediaSet;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;
import com.quatetix.mscope.commonviewer.common.view.buttons.SimpleActionNoParamButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The content of the stack window: which media of the stack the active display shows ("2 of 12" and its title),
 * and buttons that step through the stack.
 */
@SuppressWarnings("serial")
class MediaStackTool extends JPanel implements Destroyable {

    private final ObservableValue<StackItem> items;
    private final ButtonFactory buttons = new ButtonFactory();
    private final JLabel position = new JLabel(" ", SwingConstants.CENTER);

    private final ValueListener<StackItem> itemListener = new ValueListener<StackItem>() {
        @Override
        public void valueChanged(ObservableValue<StackItem> source, StackItem item) {
            show(item);
        }
    };

    /**
     * @param items the media of the stack that the active display shows
     * @param actions the stack actions of the active display
     */
    MediaStackTool(ObservableValue<StackItem> items, ActionLookup<MediaStackAction> actions) {
        super(new BorderLayout(0, 4));
        this.items = items;
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        JPanel controls = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
        controls.add(button(actions, MediaStackAction.FIRST_ACTION, "viewer.stack.first"));
        controls.add(button(actions, MediaStackAction.PREVIOUS_ACTION, "viewer.stack.previous"));
        controls.add(button(actions, MediaStackAction.NEXT_ACTION, "viewer.stack.next"));
        controls.add(button(actions, MediaStackAction.LAST_ACTION, "viewer.stack.last"));
        add(position, BorderLayout.CENTER);
        add(controls, BorderLayout.SOUTH);
        show(items.getValue());
        items.addListener(itemListener);
    }

    private SimpleActionNoParamButton button(ActionLookup<MediaStackAction> actions,
                                             viewer.display.ActionContext<MediaStackAction> context, String key) {
        SimpleActionNoParamButton button = buttons.track(new SimpleActionNoParamButton(actions.getAction(context)));
        button.setText(Messages.get(key));
        return button;
    }

    private void show(final StackItem item) {
        final String text = item.getIndex() < 0 ? " "
            : Messages.get("viewer.stack.position", item.getIndex() + 1, item.getStackSize(), titleOf(item.getMedia()));
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                position.setText(text);
            }
        });
    }

    private static String titleOf(MediaSet media) {
        return media instanceof MediaSetItem ? ((MediaSetItem) media).getTitle()
            : media.getLayer().getMediaIdentifier().getId();
    }

    @Override
    public void destroy() {
        items.removeListener(itemListener);
        buttons.destroy();
    }
}
