package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Cuts a segment into tiles and encodes each as JPEG. Tiles at the right and bottom edge are filled up with white
 * to the full tile size.
 */
public class TileCropper {

    private final Segment segment;
    private final ImageSize tileSize;
    private final float quality;

    /**
     * @param quality the JPEG quality, 0..1
     */
    public TileCropper(Segment segment, ImageSize tileSize, float quality) {
        this.segment = segment;
        this.tileSize = tileSize;
        this.quality = quality;
    }

    /**
     * @return the JPEG data of the tile in the given column and row of the segment
     */
    public byte[] crop(int column, int row) throws IOException {
        int x = column * tileSize.getWidth();
        int y = row * tileSize.getHeight();
        int width = Math.min(tileSize.getWidth(), segment.getWidth() - x);
        int height = Math.min(tileSize.getHeight(), segment.getHeight() - y);
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Tile " + column + "," + row + " lies outside the segment");
        }
        BufferedImage tile = new BufferedImage(tileSize.getWidth(), tileSize.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = tile.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, tile.getWidth(), tile.getHeight());
            g.drawImage(segment.getImage(), 0, 0, width, height, x, y, x + width, y + height, null);
        } finally {
            g.dispose();
        }
        return encode(tile);
    }

    private byte[] encode(BufferedImage tile) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new IOException("No JPEG encoder available");
        }
        ImageWriter writer = writers.next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageOutputStream stream = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(stream);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(tile, null, null), param);
        } finally {
            writer.dispose();
            stream.close();
        }
        return out.toByteArray();
    }
}
