/*
 * Base for Zeiss layer images: supplies a white background and zero margins on all four sides, and
 * reports the level stored in the inherited layer id.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;

import java.awt.Color;
import java.io.IOException;

public abstract class ZeissVirtualImage extends AbstractLayerImage implements ZeissImageDescriptor {
    protected ZeissVirtualImage() {}

    protected ZeissVirtualImage(int level, int channelsPerScene, int scanTiles, int width, int height, float angle, float thickness) throws MScopeException, IOException {
        // The level number is wrapped as a LevelIndex; the other arguments pass through unchanged.
        super(LevelIndex.of(level), channelsPerScene, scanTiles, width, height, angle, thickness);
    }

    public int getLevel() {
        return layerId.getLayer();
    }

    @Override
    public Color getBackgroundColor() {
        return Color.white;
    }

    @Override
    public int getEast() {
        return 0;
    }

    @Override
    public int getWest() {
        return 0;
    }

    @Override
    public int getNorth() {
        return 0;
    }

    @Override
    public int getSouth() {
        return 0;
    }
}
