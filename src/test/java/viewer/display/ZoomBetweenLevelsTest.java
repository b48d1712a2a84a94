package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.tile.Tile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.util.ImageSelection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

public class ZoomBetweenLevelsTest {

    /** Each tile is filled with a colour of its column and row. */
    private static Color colour(int x, int y) {
        return new Color(40 + 20 * x, 40 + 20 * y, 200);
    }

    @Test
    void tilesOfAZoomBetweenLevelsStandAtTheirScaledPositions() {
        ExtendedSlideLevel level = VirtualSlideFactory.create(VirtualSlideFactoryTest.slide(1, 0.5));
        SlideViewport first = level.getFirstLevel().toViewport();
        SlideViewport between = SlideLevelUtils.viewportRounded(0.375, level, first.getResolution());
        // 37.5%: the 50% layer's tiles drawn at r = 0.75
        double r = between.getImages().iterator().next().getScale();
        assertEquals(0.75, r, 1e-9);

        BufferedImage image = ImageScaler.renderTiles(new MediaScale(between.getSize()), between,
                ImageSelection.ALL_IMAGE_SELECTION, new TileSource() {
                    @Override
                    public boolean isAvailable(TileIndex key) {
                        return true;
                    }

                    @Override
                    public Tile loadTile(TileIndex key) {
                        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g = tile.createGraphics();
                        g.setColor(colour(key.getX(), key.getY()));
                        g.fillRect(0, 0, 256, 256);
                        g.dispose();
                        return new Tile(key, tile);
                    }
                });

        // the middle of the tile in column 3, row 2 of the layer drawn, at r times its place in the layer
        int x = (int) ((3 * 256 + 128) * r);
        int y = (int) ((2 * 256 + 128) * r);
        assertEquals(colour(3, 2).getRGB(), image.getRGB(x, y));
    }
}
