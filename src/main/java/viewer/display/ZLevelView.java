/*
 * Marker type for a z level as it is passed to ZLevelTarget.onZLevel.
 */
package viewer.display;

interface ZLevelView extends ZLevel {}
