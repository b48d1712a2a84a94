/*
 * A zoom level that collects targets; each target is a viewport told its magnification through
 * onLevel.
 */
package viewer.display;

interface MagnificationHolder extends SlideZoomLevel {
    void addListener(MagnificationTarget listener);

    interface MagnificationTarget extends SlideViewport {
        void onLevel(MagnificationView magnification);
    }
}
