/*
 * Combines a zoom level with access to its navigable children.
 */
package viewer.display;

public interface LeveledZoom<T extends Navigable> extends ChildrenProvider<T>, ZoomLevel {

}
