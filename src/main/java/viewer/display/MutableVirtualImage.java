/*
 * The image type the factory builds, which accepts parts and also serves as their lookup.
 */
package viewer.display;

interface MutableVirtualImage extends ExtendedSlideLevel, ImageEvents, ImageEvents.MagnificationLookup, ImageEvents.ZLevelLookup, LevelLookup {}
