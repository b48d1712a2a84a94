/*
 * Slide exposing both a set of zoom levels and resolution blocks.
 */
package viewer.display;

public interface ScanSlide<L extends ZoomLevel, B extends Resolution> extends LevelSet<L>, Layered<B> {

}
