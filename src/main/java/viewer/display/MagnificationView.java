/*
 * Marker type for a zoom level as it is passed to MagnificationTarget.onLevel.
 */
package viewer.display;

interface MagnificationView extends SlideZoomLevel {}
