package com.quatetix.mscope.viewer.component.colour;

import viewer.display.ParameterModel;
import viewer.display.ShapeTool;

import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * White balance on the image: Ctrl+Shift+click on a point that should be neutral (the slide background) sets the
 * channel gains that make its colour grey.
 */
class ColourSelectionTool extends ShapeTool {

    private final ParameterModel<ColourParameter> model;

    /**
     * @param model the colour parameters of the media shown in the display
     */
    ColourSelectionTool(ParameterModel<ColourParameter> model) {
        this.model = model;
    }

    @Override
    public String getName() {
        return "colourselection";
    }

    @Override
    public boolean mouseClicked(Button button, int count, DisplayState displayState, ModifierSet modifiers,
                                JComponent component) {
        if (button != Button.BUTTON1 || !modifiers.isShiftDown() || !modifiers.isControlDown()
            || displayState == DisplayState.EMPTY) {
            return false;
        }
        MediaOrigin point = displayState.getOrigin();
        if (point.getX() < 0 || point.getY() < 0 || point.getX() >= component.getWidth()
            || point.getY() >= component.getHeight()) {
            return false;
        }
        Color shown = pixelAt(component, point.getX(), point.getY());
        ColourActions.balance(model, unadjusted(shown));
        return true;
    }

    /**
     * @return the colour before the channel gains now in force
     */
    private Color unadjusted(Color shown) {
        return new Color(channel(shown.getRed(), model.get(ColourParameter.RED)),
            channel(shown.getGreen(), model.get(ColourParameter.GREEN)),
            channel(shown.getBlue(), model.get(ColourParameter.BLUE)));
    }

    private static int channel(int value, float gain) {
        return (int) Math.max(0, Math.min(255, Math.round(value / Math.max(gain, 0.01f))));
    }

    private static Color pixelAt(JComponent component, int x, int y) {
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            component.paint(g);
        } finally {
            g.dispose();
        }
        return new Color(image.getRGB(x, y));
    }
}
