/*
 * Exposes a collection of resolution blocks, their count and boundedness.
 */
package viewer.display;

public interface Layered<T extends Resolution> {

    Iterable<T> getBlocks();

    boolean isBounded();

    int getCount();

}
