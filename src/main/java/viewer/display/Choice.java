package viewer.display;

import com.quatetix.mscope.common.ItemBase;

/**
 * A generic button.
 *
 */
public interface Choice extends ListenerSource<ChangeListener3<Choice>>, ItemBase {

	/**
	 * Check if the button is currently checked.
	 * @return true if the button is checked
	 */
	boolean isChecked();

	/**
	 * Check if the button is currently active.
	 * @return true if the button is active
	 */
	boolean isActive();

	/**
	 * Get the current description.
	 * @return the description, or empty string if none
	 */
	String getDescription();

	/**
	 * Get the current help text.
	 * @return the tooltip
	 */
	String getHelpText();

	/**
	 * Check enabled properties.
	 * @return true if enabled
	 */
	boolean isEnabled();
}
