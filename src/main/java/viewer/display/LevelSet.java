/*
 * Ordered set of zoom levels with first, last and count access.
 */
package viewer.display;

public interface LevelSet<T extends ZoomLevel> {

    Iterable<T> getLevels();

    T getFirstLevel();

    T getLastLevel();

    int getLevelCount();

}
