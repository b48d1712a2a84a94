package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;

import java.awt.Color;
import java.io.IOException;

public abstract class ZeissVirtualImage extends AbstractLayerImage implements ZeissImageDescriptor {
    protected ZeissVirtualImage() {}

    protected ZeissVirtualImage(int level, int channelsPerScene, int scanTiles, int width, int height, float angle, float thickness) throws MScopeException, IOException {
        super(LevelIndex.forLevel(level), channelsPerScene, scanTiles, width, height, angle, thickness);
    }

    public int getLevel() {
        return layerId.getLevel();
    }

    @Override
    public Color getBackgroundColor() {
        return Color.white;
    }

    @Override
    public int getMarginRight() {
        return 0;
    }

    @Override
    public int getMarginLeft() {
        return 0;
    }

    @Override
    public int getMarginTop() {
        return 0;
    }

    @Override
    public int getMarginBottom() {
        return 0;
    }
}
