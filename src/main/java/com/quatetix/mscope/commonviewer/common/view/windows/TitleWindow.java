package com.quatetix.mscope.commonviewer.common.view.windows;

/**
 * A window that shows a title bar with the given title and no help text.
 */
public class TitleWindow extends WindowBase {

    public TitleWindow(String title) {
        super(title, null);
    }
}
