/*
 * Combines an interactive image display context with toolbar listening and gives the combination a
 * name.
 */
package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.InteractiveImageDisplayContext;
import com.quatetix.mscope.commonviewer.common.view.buttons.ToolBarListener;

public interface NamedDisplayContext
		extends InteractiveImageDisplayContext, ToolBarListener
{
	String getName();
}
