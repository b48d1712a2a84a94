/*
 * Marker type for media set tree items that act as nodes, adding no members.
 */
package viewer.display;

public interface MediaSetTreeNode extends MediaSetTreeItem
{
}
