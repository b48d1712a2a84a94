/*
 * Paints a half-transparent white box in the top-right corner of the image that lists each entry
 * of an AttributeOverlayModel. Each row shows a right-aligned name, a colon and a left-aligned
 * value. Two listeners request a repaint: one whenever the model publishes new entries, and one
 * when the overlayVisible flag in the state model changes. paint reads both models again on every
 * call. destroy unhooks both listeners before running the base cleanup, which sits in a finally
 * block.
 */
package com.quatetix.mscope.viewer.component.attributes.overlays;

import viewer.display.PaintedImagePosition;
import viewer.display.ObservableValue;
import viewer.display.MediaSetListener;
import viewer.display.ParameterModel;
import viewer.display.ParameterListener;
import viewer.display.ParameterChange;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageOverlayBase;
import com.quatetix.mscope.viewer.component.attributes.AttributeStateParameter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Overlay that lists the selected attribute names and values in the top
 * right corner of the image.
 */
public class AttributeOverlay extends ImageOverlayBase {

    /**
     * Read during paint for the overlayVisible flag, which gates all drawing.
     */
    private final ParameterModel<AttributeStateParameter> stateModel;
    private final AttributeOverlayModel attributeModel;

    public AttributeOverlay(ParameterModel<AttributeStateParameter> stateModel,
                            AttributeOverlayModel attributeModel) {
        this.stateModel = stateModel;
        this.attributeModel = attributeModel;

        attributeModel.addListener(modelListener);
        stateModel.addListener(stateListener);
    }

    @Override
    public void destroy() {
        try {
            attributeModel.removeListener(modelListener);
            modelListener = null;
            stateModel.removeListener(stateListener);
            stateListener = null;
        } finally {
            super.destroy();
        }
    }

    @Override
    public boolean supports(RenderingTarget target) {
        return true;
    }

    @Override
    public void paint(Graphics2D g, ImageSize size, PaintedImagePosition style) {
        // Nothing is drawn while the overlay is hidden or the model holds no entries, so no empty
        // background box appears.
        if (!stateModel.get(AttributeStateParameter.overlayVisible)) {
            return;
        }

        if (!attributeModel.hasEntries()) {
            return;
        }

        final Iterable<NamedValue> entries = attributeModel.getEntries();
        // Works on a copy of the context so the font and colour changes stay local to this
        // overlay; the copy is disposed at the end.
        final Graphics2D gg = (Graphics2D) g.create();
        gg.setFont(gg.getFont().deriveFont(9f));
        gg.setColor(Color.BLACK);
        final FontMetrics fm = gg.getFontMetrics();

        // First pass over the entries measures the widest name, the widest value and the row
        // count.
        final int delimW = fm.stringWidth(": ");
        int maxNameW = 0;
        int maxValueW = 0;
        int maxElems = 0;
        for (final NamedValue value : entries) {
            maxNameW = Math.max(fm.stringWidth(value.getName()), maxNameW);
            maxValueW = Math.max(fm.stringWidth(value.getValue()), maxValueW);
            ++maxElems;
        }

        // Worked example: take an image 500 wide, names up to 40 pixels, ": " of 6 and values up
        // to 30. That gives width 76, so the box spans x 418 to 500 from the top edge and is 3
        // pixels taller than the rows.
        final int hdr = maxElems * fm.getHeight();
        final int width = maxNameW + delimW + maxValueW;
        Graphics2D ggg = (Graphics2D) gg.create();
        ggg.setPaint(Color.WHITE);
        // A separate copy carries the 50% alpha composite so the text drawn afterwards on gg stays
        // opaque.
        ggg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        ggg.fillRect(size.getWidth() - width - 6, 0, width + 6, hdr + 3);
        ggg.dispose();

        int base = 0;
        // linYStart is the x where the colon column starts. With the numbers above it is 500 - 30
        // - 6 - 3 = 461, so a 20-pixel name is drawn from 441 and values start at 467. The widest
        // value ends 3 pixels from the right edge.
        int linYStart = size.getWidth() - maxValueW - delimW - 3;

        gg.setColor(Color.BLACK);
        for (final NamedValue value : entries) {
            // The baseline advances one line height before drawing, so the first row sits fully
            // inside the box.
            base += fm.getHeight();

            int linX = linYStart - fm.stringWidth(value.getName());
            gg.drawString(value.getName(), linX, base);

            gg.drawString(": ", linYStart, base);
            gg.drawString(value.getValue(), linYStart + delimW, base);
        }

        gg.dispose();
    }

    @Override
    public String getName() {
        return "attributes";
    }


    /**
     * Repaints regardless of the attributes passed in; paint pulls the entries from the model
     * itself.
     */
    private MediaSetListener<Iterable<NamedValue>> modelListener = new MediaSetListener<Iterable<NamedValue>>() {
        @Override
        public void valueChanged(ObservableValue<Iterable<NamedValue>> event, Iterable<NamedValue> attributes) {
            requestRepaint();
        }
    };

    private ParameterListener<AttributeStateParameter> stateListener = new ParameterListener<AttributeStateParameter>() {
        @Override
        public void parameterChanged(ParameterModel<AttributeStateParameter> model, ParameterChange<AttributeStateParameter> change) {
            // Only visibility changes matter here; changes to the entries reach this overlay
            // through the model listener.
            if (change.contains(AttributeStateParameter.overlayVisible)) {
                requestRepaint();
            }
        }
    };
}
