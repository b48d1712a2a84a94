/*
 * Sets a component's border only when it differs from the current border. Components that
 * implement BorderAware apply the border themselves instead of through setBorder.
 */
package com.quatetix.mscope.commonviewer.common.view.lookandfeel;

import com.quatetix.mscope.common.util.ObjectUtils;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class Borders {
    public static void setBorderIfChanged(Border border, JComponent jComponent) {
        if (!ObjectUtils.equalsSafe(jComponent.getBorder(), border)) {
            if (jComponent instanceof BorderAware) {
                ((BorderAware) jComponent).applyBorder(border);
            } else {
                jComponent.setBorder(border);
            }
        }
    }
}
