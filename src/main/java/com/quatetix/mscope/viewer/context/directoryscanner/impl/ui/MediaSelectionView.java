package com.quatetix.mscope.viewer.context.directoryscanner.impl.ui;

import viewer.display.AppContext;
import viewer.display.Messages;
import viewer.display.ScanSession;
import viewer.display.SelectionUtil;
import viewer.display.ViewImageAction;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.EdtExecutor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The view of the media selected in the directory scanner: its name, and the buttons of the button panel (view the
 * image); a double click on the name views the image.
 */
public class MediaSelectionView extends JPanel implements Destroyable {

    private static final long serialVersionUID = 1L;

    private final ScanSession session;
    private final JLabel title = new JLabel();

    private final AppContext.Listener selectionListener = new AppContext.Listener() {
        @Override
        public void onModelEvent(ModelEvent2 modelEvent) {
            refresh();
        }
    };

    public MediaSelectionView(ScanSession session, ViewImageButtonPanel buttons, final ViewImageAction viewImageAction) {
        super(new BorderLayout());
        this.session = session;

        title.setFont(title.getFont().deriveFont(Font.PLAIN, 20f));
        title.setBorder(new EmptyBorder(12, 12, 12, 12));
        title.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && SelectionUtil.getSelectionState(MediaSelectionView.this.session.getEventBus())
                        != MediaSetItem.EMPTY) {
                    viewImageAction.perform("user");
                }
            }
        });

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (Component button : buttons.getLayoutComponents()) {
            buttonPanel.add(button);
        }
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                add(title, BorderLayout.NORTH);
                add(buttonPanel, BorderLayout.CENTER);
            }
        });

        session.getEventBus().addListener(selectionListener);
        refresh();
    }

    private void refresh() {
        final MediaSetItem selected = SelectionUtil.getSelectionState(session.getEventBus());
        EdtExecutor.runOnEdt(new Runnable() {
            @Override
            public void run() {
                title.setText(selected != MediaSetItem.EMPTY ? selected.getTitle()
                        : Messages.get("viewer.directoryscanner.noselection"));
            }
        });
    }

    @Override
    public void destroy() {
        session.getEventBus().removeListener(selectionListener);
    }
}
