package viewer.display;

import com.quatetix.mscope.common.util.TextUtils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

/**
 * Shows the message of an upload (the reason it failed, for example) when its status is clicked.
 */
public class ItemMouseListener extends MouseAdapter {

    private final Component parent;
    private final UploadItem.Media media;

    public ItemMouseListener(Component parent, UploadItem.Media media) {
        this.parent = parent;
        this.media = media;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        String message = media.getMessage();
        if (!TextUtils.isEmpty(message)) {
            JOptionPane.showMessageDialog(parent, message, media.getName(), JOptionPane.WARNING_MESSAGE);
        }
    }
}
