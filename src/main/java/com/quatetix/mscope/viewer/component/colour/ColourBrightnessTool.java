package com.quatetix.mscope.viewer.component.colour;

import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ShapeTool;
import viewer.display.ParameterTransaction;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

/**
 * Brightness with the mouse wheel: Ctrl+Shift+wheel makes the image brighter (forward) or darker (backward).
 */
class ColourBrightnessTool extends ShapeTool {

    /** The brightness change of one wheel step. */
    static final float STEP = 0.02f;

    private final ParameterModel<ColourParameter> model;

    /**
     * @param model the colour parameters of the media shown in the display
     */
    ColourBrightnessTool(ParameterModel<ColourParameter> model) {
        this.model = model;
    }

    @Override
    public String getName() {
        return "colourbrightness";
    }

    @Override
    public boolean mouseWheelMoved(WheelDirection direction, int steps, DisplayState displayState,
                                   ModifierSet modifiers, JComponent component) {
        if (!modifiers.isShiftDown() || !modifiers.isControlDown()) {
            return false;
        }
        float change = STEP * Math.abs(steps) * (direction == WheelDirection.FORWARD ? 1 : -1);
        final float brightness = Math.max(-1f, Math.min(1f, model.get(ColourParameter.BRIGHTNESS) + change));
        model.update(new ParameterTransaction<ColourParameter>() {
            @Override
            public void apply(ParameterEditor<ColourParameter> editor) {
                editor.set(ColourParameter.BRIGHTNESS, brightness);
            }
        });
        return true;
    }
}
