package com.quatetix.mscope.uploadtool.view.upload;

import viewer.display.Messages;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.commonviewer.view.ViewDimensions;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The header of the upload list: the titles of the columns of the upload rows, aligned with their cells.
 */
public class UploadHeaderView extends JPanel implements Destroyable {

    private static final String[] TITLE_KEYS = {
        "upload.header.image", "upload.header.name", "upload.header.status", "upload.header.progress",
        "upload.header.actions"};

    private static final int HEIGHT = 30;

    public UploadHeaderView() {
        buildLayout();
    }

    private void buildLayout() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    buildLayout();
                }
            });
            return;
        }
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(Box.createRigidArea(ViewDimensions.LEFT_MARGIN));
        for (int i = 0; i < TITLE_KEYS.length; i++) {
            JLabel title = new JLabel(Messages.get(TITLE_KEYS[i]));
            title.setFont(title.getFont().deriveFont(Font.BOLD));
            title.setPreferredSize(new Dimension(UploadRowSize.CELL_WIDTHS[i], HEIGHT));
            add(title);
        }
        Dimension size = new Dimension(UploadRowSize.PREFERRED.width, HEIGHT + 10);
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(new Dimension(UploadRowSize.MAXIMUM.width, HEIGHT + 10));
    }

    @Override
    public void destroy() {
        removeAll();
    }
}
