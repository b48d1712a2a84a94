/*
 * A resolution that also provides its navigable children.
 */
package viewer.display;

public interface ResolutionSet<T extends Navigable> extends ChildrenProvider<T>, Resolution {

}
