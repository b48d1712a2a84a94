/*
 * A magnification step that can be given a lookup and destroyed, and can also be passed to targets
 * as a view.
 */
package viewer.display;

interface MutableMagnification extends ImageEvents.MagnificationCallback, MagnificationView {}
