package com.quatetix.mscope.viewer.component.attributes.overlays;

import viewer.display.MediaInfo;
import viewer.display.ObservableValue;
import viewer.display.ValueListener;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Overlay that names the manufacturer (scanner vendor) of the slide shown, the caption of its media info; hidden
 * while the slide names none.
 */
public class ManufacturerLogoOverlay extends JLabel implements Destroyable {

    private static final long serialVersionUID = 1L;

    private final ObservableValue<DisplayedSlideDescription> slideSource;

    private ValueListener<DisplayedSlideDescription> slideListener = new ValueListener<DisplayedSlideDescription>() {
        @Override
        public void valueChanged(ObservableValue<DisplayedSlideDescription> source, DisplayedSlideDescription slide) {
            showManufacturer(slide);
        }
    };

    public ManufacturerLogoOverlay(ObservableValue<DisplayedSlideDescription> slideSource) {
        this.slideSource = slideSource;
        setOpaque(true);
        setBackground(new Color(255, 255, 255, 200));
        setForeground(Color.DARK_GRAY);
        setFont(getFont().deriveFont(Font.BOLD));
        setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        slideSource.addListener(slideListener);
        showManufacturer(slideSource.getValue());
    }

    @Override
    public void destroy() {
        slideSource.removeListener(slideListener);
        slideListener = null;
    }

    private void showManufacturer(DisplayedSlideDescription slide) {
        MediaInfo info = slide != null ? slide.getRenderMode() : null;
        final String manufacturer = info != null && info != MediaInfo.empty ? info.getCaption() : null;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setText(TextUtils.isEmpty(manufacturer) ? "" : manufacturer);
                setVisible(!TextUtils.isEmpty(manufacturer));
            }
        });
    }
}
