package com.quatetix.mscope.commonviewer.common.view.lookandfeel;

import javax.swing.border.Border;

/**
 * A component that applies a border itself (for example to its inner part) instead of taking it as its own.
 */
public interface BorderAware {

    void applyBorder(Border border);
}
