/*
 * Renders a gray placeholder tile on demand. Each getRawData call draws a fresh width-by-height
 * BGR image with diagonal hatching and the words "Unsupported" and "orientation" centered on two
 * lines, then returns it as JPEG bytes. Because the tile reports itself as encoded, getEncodedData
 * returns that same JPEG and getImage throws MScopeException. The origin given to the constructor
 * is returned unchanged as the tile offset.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.Tile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Placeholder tile for an unsupported orientation: a hatched background with a
 * centered two-line message, encoded as JPEG.
 */
class UnsupportedOrientationImage implements Tile {

    private static final Color BACKGROUND_COLOR = new Color(220, 220, 220);
    private static final Color GRID_COLOR = new Color(180, 180, 180);
    private static final Color TEXT_COLOR = new Color(80, 80, 80);

    private final int width;
    private final int height;
    private final Point origin;

    UnsupportedOrientationImage(int width, int height, Point origin) {
        this.width = width;
        this.height = height;
        this.origin = origin;
    }

    @Override
    public byte[] getRawData() throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g.setColor(BACKGROUND_COLOR);
        g.fillRect(0, 0, width, height);

        g.setColor(GRID_COLOR);
        g.setStroke(new BasicStroke(1));
        int diagonal = width + height;
        // Each line has slope one, and starting at -height lets lines that begin left of the tile
        // still sweep its lower-left corner. With a 16-pixel step, a 256x256 tile gets 32 lines,
        // from i = -256 to 240.
        for(int i = -height; i < width; i += 16) {
            g.drawLine(i, 0, i + diagonal, diagonal);
        }

        g.setColor(TEXT_COLOR);
        // The font size scales with tile width but never drops below 10; for example, 256 wide
        // gives 256/14 = 18, and 100 wide gives 10 instead of 7.
        g.setFont(new Font("SansSerif", Font.BOLD, Math.max(10, width / 14)));
        FontMetrics fm = g.getFontMetrics();
        String line1 = "Unsupported";
        String line2 = "orientation";
        int lineHeight = fm.getHeight();
        // drawString takes a baseline, so the first baseline sits half a line above the vertical
        // centre and the second one line below it. For height 256 and line height 20, the
        // baselines are 118 and 138.
        int baseline = (height - lineHeight) / 2;
        g.drawString(line1, (width - fm.stringWidth(line1)) / 2, baseline);
        g.drawString(line2, (width - fm.stringWidth(line2)) / 2, baseline + lineHeight);
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Nothing is cached, so every call redraws and re-encodes the tile.
        ImageIO.write(image, "jpeg", out);
        image.flush();

        return out.toByteArray();
    }

    @Override
    public boolean isEncoded() {
        return true;
    }

    @Override
    public BufferedImage getImage() throws MScopeException {
        throw new MScopeException("Only valid for uncompressed image");
    }

    @Override
    public Point getOffset() {
        return origin;
    }

    @Override
    public byte[] getEncodedData() throws IOException {
        return getRawData();
    }
}
