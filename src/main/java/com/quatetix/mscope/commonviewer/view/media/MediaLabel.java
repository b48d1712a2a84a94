package com.quatetix.mscope.commonviewer.view.media;

import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A label in a media row: a text, or the thumbnail of the media (then centred in a 128-pixel square).
 */
public class MediaLabel extends JLabel {

    private static final int THUMBNAIL_SIZE = 128;

    /**
     * @param media the media item the label belongs to (named for screen readers)
     * @param text  the text of the label
     * @param image whether the label shows the thumbnail
     */
    public MediaLabel(MediaBox media, String text, boolean image) {
        super(text);
        getAccessibleContext().setAccessibleName(media.getName());
        if (image) {
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            Dimension size = new Dimension(THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
        }
    }
}
