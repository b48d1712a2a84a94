package viewer.display;

import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;

/**
 * What a media list does with a row the user opens (double-clicks), such as viewing the image.
 */
public interface PanelAction {

    void perform(MediaBox mediaBox);
}
