/*
 * A z level that collects targets under a given zoom level; each target is told its z level
 * through onZLevel.
 */
package viewer.display;

interface ZLevelHolder extends ZLevel {
    void addZListener(ZLevelTarget zListener, ZoomLevel magnification);

    interface ZLevelTarget extends SlideViewport {
        void onZLevel(ZLevelView zLevel);
    }
}
