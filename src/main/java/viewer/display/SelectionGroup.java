package viewer.display;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Single-selection group keyed by Choice.getKey(). It listens to each item so the selection can
 * move off an item that becomes disabled.
 */
public class SelectionGroup extends ImageRendererBase<ItemGroup> implements ItemRegistry, ChangeListener3 {

	private Map<String, Choice> items = new HashMap<>();
	private String selectedKey = null;
	private boolean active = false;

	@Override
	public void destroy() {
		// super.destroy() runs even if clearing the items throws.
		try {
			items.clear();
		} finally {
			super.destroy();
		}
	}

	/**
	 * Check if the group is active and has an enabled item.
	 */
	@Override
	public boolean isActive() {
		return active && hasEnabledItem();
	}

	/**
	 * Get the selected key.
	 * @return the key, or null if no key has been selected
	 */
	@Override
	public String getSelectedKey() {
		return selectedKey;
	}

	/**
	 * Get the button mapped to a given key.
	 * @param oid the key
	 * @return the button
	 */
	@Override
	public Choice getItem(String oid) {
		return items.get(oid);
	}

	/**
	 * Sets the selected item.
	 */
	@Override
	public void setSelectedKey(String oid) {
		Choice button = items.get(oid);
		// oid must not be null. Unknown, disabled or already selected keys are ignored, and
		// listeners hear only of a real change.
		if (!oid.equals(selectedKey) && button != null && button.isEnabled()) {
			selectedKey = oid;
			notifyChanged();
		}
	}

	@Override
	public ActionResult addItem(final Choice item) {
		// An item with an existing key replaces the earlier entry.
		items.put(item.getKey(), item);
		item.addListener(this);
		// The first enabled item added becomes the selection if none is set.
		if (TextUtils.isEmpty(selectedKey) && item.isEnabled()) {
			selectedKey = item.getKey();
		}

		notifyChanged();
		// Deactivating removes the item by its key.
		return new ActionResult() {
			@Override
			public void deactivate() {
				removeItem(item.getKey());
			}
		};
	}

	private void removeItem(String key) {
		Choice removed = items.remove(key);
		if (removed != null) {
			removed.removeListener(this);
		}
		if (key.equals(selectedKey)) {
			// The fallback follows HashMap iteration order, so which enabled key is chosen is not
			// defined. It is null when none is enabled.
			selectedKey = findFirstEnabledKey();
		}
		notifyChanged();
	}

	@Override
	public void setActive(boolean active) {
		if (active != this.active) {
			// Activation with no selection picks an enabled item if there is one.
			if (active && selectedKey == null) {
				selectedKey = findFirstEnabledKey();
			}
			this.active = active;
			notifyChanged();
		}
	}

	/**
	 * Check if a button in this group is enabled.
	 * @return true if one or more buttons in the group are enabled
	 */
	@Override
	public boolean hasEnabledItem() {
		for (Choice item : items.values()) {
			if (item.isEnabled()) {
				return true;
			}
		}

		return false;
	}

	private String findFirstEnabledKey() {
		for (Map.Entry<String, Choice> entry : items.entrySet()) {
			if (entry.getValue().isEnabled()) {
				return entry.getKey();
			}
		}
		return null;
	}

	public void onItemChanged(Choice item) {
		if (TextUtils.areEqual(item.getKey(), selectedKey)) {
			// Only losing the enabled state of the selected item moves the selection. Listeners
			// are told about every item change.
			if (!item.isEnabled()) {
				selectedKey = findFirstEnabledKey();
			}
		}
		notifyChanged();
	}

	private void notifyChanged() {
		notifyListeners(this);
	}

	@Override
	public void onChange(Object props) {
		// Only Choice items register this group, so the cast holds.
		onItemChanged((Choice) props);
	}
}
