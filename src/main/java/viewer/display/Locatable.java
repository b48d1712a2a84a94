/*
 * Reports the zoom level and resolution an object currently sits at.
 */
package viewer.display;

public interface Locatable {

    ZoomLevel getZoom();

    Resolution getResolution();

}
