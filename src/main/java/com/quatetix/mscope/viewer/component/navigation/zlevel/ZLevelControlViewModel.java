package com.quatetix.mscope.viewer.component.navigation.zlevel;

import viewer.display.Observable2;
import viewer.display.Resolution;

import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;

/**
 * A ZLevelControlViewModel exposes the list of zoom levels available
 */
interface ZLevelControlViewModel extends Observable2<ModelEventHandler>
{
    /**
     * Get the list of available levels
     */
    Iterable<? extends Resolution> getLevels();

    /**
     * Shortcut to ask how many levels are available
     */
    int getLevelCount();

    /**
     * Gets the current level
     */
    Resolution getCurrentLevel();
}
