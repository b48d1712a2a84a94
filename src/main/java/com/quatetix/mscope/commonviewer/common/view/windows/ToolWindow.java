package com.quatetix.mscope.commonviewer.common.view.windows;

/**
 * A small tool window (navigation, thumbnail map ...) with a title and a tooltip that explains it.
 */
public class ToolWindow extends WindowBase {

    public ToolWindow(String title, String tooltip) {
        super(title, tooltip);
    }
}
