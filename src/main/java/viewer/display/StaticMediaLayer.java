package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.common.media.RelativeLocation;

/**
 * The position of a plain image of a fixed size (no slide behind it), painted whole and unrotated: used for the
 * view size of a display that shows no image.
 */
public class StaticMediaLayer extends PaintedImagePositionImpl {

    public StaticMediaLayer(int width, int height) {
        this(new ImageSize(width, height));
    }

    private StaticMediaLayer(ImageSize size) {
        super(VirtualSlideFactory.createLevel(size), RelativeLocation.ORIGIN, MediaSource.NONE, size, true);
    }
}
