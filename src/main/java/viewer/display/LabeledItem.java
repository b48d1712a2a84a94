package viewer.display;

/**
 * An item shown with a label (in the media-set tree and lists).
 */
public interface LabeledItem
{
	String getLabel();
}
