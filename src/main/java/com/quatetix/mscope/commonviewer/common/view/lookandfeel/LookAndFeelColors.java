package com.quatetix.mscope.commonviewer.common.view.lookandfeel;

import java.awt.Color;

/**
 * The colours of selected items in the lists, tables and trees of the viewer.
 */
public final class LookAndFeelColors {

    /** Background of a selected row. */
    public static final Color SELECTION_BACKGROUND = new Color(80, 180, 254);

    /** Text of a selected row. */
    public static final Color SELECTION_FOREGROUND = Color.WHITE;

    private LookAndFeelColors() {
    }
}
