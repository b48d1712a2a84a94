/*
 * Joins ViewerContext and SlideEventListener into one type without adding members.
 */
package viewer.display;

public interface ViewerContext2 extends ViewerContext, SlideEventListener {

}
