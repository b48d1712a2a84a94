/*
 * An ImageSource that takes targets through addCallback; each target is a destroyable
 * PhysicalImage3 that onImage tells which source it joins.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;

interface ImageCallbacks extends ImageSource {
    void addCallback(ImageSourceTarget target);

    interface ImageSourceTarget extends PhysicalImage3, Destroyable {
        void onImage(ImageSource source);
    }
}
