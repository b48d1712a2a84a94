package viewer.display;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;

/**
 * The mouse on a row of a media list: a click selects the row's media alone, a click with Ctrl (Cmd) adds it to
 * the selection or takes it out, a double click opens it through the panel action.
 */
public class PanelMouseListener extends MouseAdapter {

    private final MediaBox mediaBox;
    private final AppContext selection;
    private final MediaModel mediaModel;
    private final PanelAction action;

    /**
     * @param mediaBox   the media of the row
     * @param selection  the selection of the list
     * @param mediaModel the media shown by the list
     * @param action     what opening the row does, null for nothing
     */
    public PanelMouseListener(MediaBox mediaBox, AppContext selection, MediaModel mediaModel, PanelAction action) {
        this.mediaBox = mediaBox;
        this.selection = selection;
        this.mediaModel = mediaModel;
        this.action = action;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (!SwingUtilities.isLeftMouseButton(event)) {
            return;
        }
        if (event.getClickCount() >= 2) {
            if (action != null) {
                action.perform(mediaBox);
            }
            return;
        }
        boolean toggle = (event.getModifiersEx()
            & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0;
        if (toggle) {
            selection.setSelected(mediaBox, !selection.isSelected(mediaBox));
        } else {
            for (Object selected : new ArrayList<Object>(selection.getSelection())) {
                if (selected != mediaBox) {
                    selection.setSelected(selected, false);
                }
            }
            selection.setSelected(mediaBox, true);
        }
    }

    @Override
    public String toString() {
        return "PanelMouseListener[" + mediaBox.getName() + " of " + mediaModel + "]";
    }
}
