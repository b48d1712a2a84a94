/*
 * Builds the thumbnail from the image's MACRO sub-image when one is offered, and otherwise falls
 * back to another thumbnail source.
 */
package viewer.display;

import com.quatetix.mscope.common.media.SubImageType;
import com.quatetix.mscope.ems.imaging.virtual.SubImageProvider;
import com.quatetix.mscope.ems.imaging.virtual.VirtualImage;

import java.awt.image.BufferedImage;
import java.io.File;

public class MacroThumbnailProvider extends ThumbnailProvider2
{
    private final ThumbnailSource fallback;


    public MacroThumbnailProvider(ThumbnailSource fallback) {
        this.fallback = fallback;
    }


    @Override
    public BufferedImage createThumbnail(File imageFile)
        throws Exception
    {
        VirtualImage image = null;
        try {
            image = super.loadVirtualImage(imageFile);

            if (image instanceof SubImageProvider) {
                SubImageProvider provider = (SubImageProvider) image;
                if (provider.getSubImageTypes().contains(SubImageType.MACRO)) {
                    return toThumbnail(provider.getSubImage(SubImageType.MACRO));
                }
            }
        }
        finally {
            // Runs on every path, including a failed load where image is still null, and before
            // the fallback is called.
            super.releaseVirtualImage(image);
        }

        // Reached only when no macro thumbnail was returned; an exception from loading propagates
        // instead of falling back.
        return fallback.createThumbnail(imageFile);
    }
}
