/*
 * A viewport that also reports its physical size as a MediaScale.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MediaScale;

interface ImageSource extends SlideViewport {
    MediaScale getPhysicalSize();
}
