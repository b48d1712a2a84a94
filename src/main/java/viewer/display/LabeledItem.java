package viewer.display;

/**
 * An item shown with a label (in the media-set tree and lists).
 */
public interface LabeledItem
{
	String getLabel();

	/**
	 * @return the name of the item (its file or group name)
	 */
	String getName();
}
