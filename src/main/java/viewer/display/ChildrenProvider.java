/*
 * Supplies the navigable children of a node as an iterable.
 */
package viewer.display;

public interface ChildrenProvider<T extends Navigable> {

    Iterable<T> getChildren();

}
