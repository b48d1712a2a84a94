package viewer.display;

/**
 * A model element representing a toggle that can be deactivated.
 *
 */
public interface SwitchableChoice extends Choice {
	/**
	 * Set whether this choice should be active or not.
	 * @param enabled {@code true} to enable this choice. 
	 * {@code false} to disable. This method does nothing if 
	 * the request value matches the current value.
	 */
	void setEnabled(boolean enabled);
}
