/*
 * Marker interface joining Page and SlideContext, adding no members.
 */
package com.quatetix.mscope.viewer.context.imagedisplay;

import viewer.display.Page;
import viewer.display.SlideContext;

public interface ImageDisplayView extends Page, SlideContext
{
}
