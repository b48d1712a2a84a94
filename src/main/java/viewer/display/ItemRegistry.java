package viewer.display;

import com.quatetix.mscope.common.ActionResult;

/**
 * This class keeps track of a group of objects.
 *
 */
public interface ItemRegistry extends ItemGroup {

	/**
	 * Adds an item to the registry.
	 * @param item the button
	 * @return a destroyable action to remove the item.
	 */
	ActionResult addItem(Choice item);
}
