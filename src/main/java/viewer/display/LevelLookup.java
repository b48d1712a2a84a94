/*
 * Finds the default viewport for a zoom level, or for a resolution, within an image.
 */
package viewer.display;

interface LevelLookup extends SlideLevel {
    SlideViewport findLevel(ZoomLevel magnificationLevel);
    SlideViewport findZLevelFor(Resolution slideLevel);
}
