/*
 * Renders a montage of the cell grid with 256 passed as its size and encodes it as JPEG bytes,
 * returning an empty array when nothing is rendered.
 */
package viewer.display;

import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class ThumbnailEncoder {
    static byte[] encodeThumbnail(ValueSource2<CellGrid> source) throws IOException {
        BufferedImage image = ViewerUtils.renderMontage(source, 256);

        // When no image is produced, an empty array is returned instead of null, so callers can
        // always pass the result on as thumbnail bytes.
        if (image == null) {
            return new byte[0];
        }

        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        ImageIO.write(image, "JPEG", bytesOut);
        return bytesOut.toByteArray();
    }
}
