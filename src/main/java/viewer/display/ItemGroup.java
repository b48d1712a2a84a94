package viewer.display;

import com.quatetix.mscope.commonviewer.common.view.ViewElement;

/**
 * This class keeps track of a group of objects, only one of which may be in a given state at a time.
 *
 */
public interface ItemGroup extends ListenerSource<ChangeListener3<ItemGroup>>, ViewElement {

	/**
	 * In SelectionGroup, isActive also needs an enabled item, so it can return false after
	 * setActive(true).
	 */
	@Override
	public void setActive(boolean active);

	@Override
	public boolean isActive();

	/**
	 * Set the selected button.
	 * @param oid the id of the selected object
	 */
	void setSelectedKey(String oid);

	/**
	 * Get the selected key.
	 * @return the key, or null if no key has been selected
	 */
	String getSelectedKey();

	/**
	 * Get the button mapped to a given key.
	 * @param oid the key
	 * @return the button
	 */
	Choice getItem(String oid);

	/**
	 * Check if there are any enabled items.
	 * @return {@code true} if any item in this group is enabled. {@code false} otherwise.
	 */
	boolean hasEnabledItem();
}
