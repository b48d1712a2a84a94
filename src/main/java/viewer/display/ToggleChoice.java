package viewer.display;

/**
 * A generic toggler.
 *
 */
public class ToggleChoice extends ImageRendererBase<Choice> implements SwitchableChoice {

	/**
	 * Keys and text are fixed at construction. Only the checked, active and enabled flags change
	 * afterwards.
	 */
	private String key;
	private String label;
	private String shortLabel;
	private String description;
	private String currentDescription;
	private String helpText;

	/**
	 * A new toggle starts unchecked, inactive and enabled.
	 */
	private boolean checked = false;
	private boolean activeFlag = false;
	private boolean enabled = true;

	/**
	 * Create a toggler whose description is the same as the label.
	 * @param key the id of the toggler
	 * @param label the display text
	 */
	public ToggleChoice(final String key, final String label) {
		this(key, label, label);
	}

	/**
	 * Create a toggler.
	 * @param key the id of the toggler
	 * @param label the display text
	 * @param description description for the active options
	 */
	public ToggleChoice(final String key, final String label, final String description) {
		// The description is also used as the help text.
		this(key, label, description, description);
	}

	public ToggleChoice(final String key, final String label, final String description, String helpText) {
		this.key = key;
		this.label = label;
		this.shortLabel = label;
		this.description = description;
		// getDescription returns this copy, which starts equal to the description.
		this.currentDescription = description;
		this.helpText = helpText;
	}

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * Set the checked state of the button.
	 * @param checked the checked state
	 */
	public void setChecked(boolean checked) {
		// Listeners are notified only on a real change, so repeated calls with the same value stay
		// silent.
		if (this.checked != checked) {
			this.checked = checked;
			notifyChanged();
		}
	}

	@Override
	public final boolean isChecked() {
		return checked;
	}

	@Override
	public final boolean isActive() {
		return activeFlag;
	}

	/**
	 * Set whether the option is active (shown highlighted).
	 * @param active the active state
	 */
	protected void setActive(boolean active) {
		// Protected so that only subclasses drive the highlight; the interface exposes it
		// read-only.
		if (this.activeFlag != active) {
			this.activeFlag = active;
			notifyChanged();
		}
	}

	/**
	 * Get the current description.
	 * @return the description, or empty string if none
	 */
	@Override
	public final String getDescription() {
		return currentDescription;
	}

	/**
	 * Get the current help text.
	 * @return the tooltip
	 */
	@Override
	public final String getHelpText() {
		return helpText;
	}

	/**
	 * Check enabled properties.
	 * @return true if enabled
	 */
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling the selected toggle in a SelectionGroup moves that group's selection through
		// this notification.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			notifyChanged();
		}
	}

	/**
	 * Every state change reports this toggle itself as the changed source.
	 */
	protected void notifyChanged() {
		notifyListeners(this);
	}


}
