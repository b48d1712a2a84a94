package com.quatetix.mscope.commonviewer.common.view.windows;

import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;
import com.quatetix.mscope.commonviewer.common.view.ViewElement;

/**
 * Something the viewer shows in a window of its own: the window's title and help text, and whether it is open
 * (active). Listeners are told when any of these changes.
 */
public interface WindowAware extends ViewElement {

    String getTitle();

    /**
     * @return the help text (tooltip) of the window, null for none
     */
    String getHelpText();

    void addListener(ModelEventHandler listener);

    void removeListener(ModelEventHandler listener);
}
