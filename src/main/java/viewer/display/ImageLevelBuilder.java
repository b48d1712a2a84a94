/*
 * One layer as the factory builds it: it joins an image's magnification step and z level and
 * accepts image-source callbacks.
 */
package viewer.display;

interface ImageLevelBuilder extends ImageEvents.ImageCallback, ImageCallbacks {}
