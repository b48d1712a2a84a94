package com.quatetix.mscope.viewer.component.annotations;

import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayListener;

/**
 * A tooltip with a fixed text (HTML allowed).
 */
class TextResult implements ImageDisplayListener.Tooltip {

    private final String text;

    TextResult(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
