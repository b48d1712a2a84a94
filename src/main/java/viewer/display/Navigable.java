/*
 * Locatable whose selectors return a result for a given zoom or resolution.
 */
package viewer.display;

public interface Navigable<T extends Navigable> extends Locatable {

    T selectZoom(ZoomLevel zoom);

    T selectResolution(Resolution resolution);

}
