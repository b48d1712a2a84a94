/*
 * Reads one tile's bytes directly from a shared data file at a fixed offset and length, without
 * decoding them, and reports the tile's position. The raw and encoded accessors return the same
 * bytes, and the image accessor always throws instead of producing a picture.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.log4j.Logger;

/****************************************************************************/
/** Represents an uncompressed tile */
/****************************************************************************/

public class UncompressedTile extends BaseTile {
    private static final Logger log = Logger.getLogger(UncompressedTile.class);

    private final LockableRandomAccessFile file;
    protected long offset = -1;
    protected int length;
    protected BufferedImage image = null;
    private Point origin;

    /**
     * The length is narrowed to int because it sizes a single byte array; the origin is kept as
     * given.
     */
    UncompressedTile(LockableRandomAccessFile _file, long _offset, long _length, Point _origin) {
        file = _file;
        offset = _offset;
        length = (int) _length;
        origin = _origin;
    }

    @Override
    public byte[] getEncodedData() throws IOException, MScopeException {

        return getRawData();
    }

    /****************************************************************************/
    /** Returns the raw data without decoding */
    /****************************************************************************/

    @Override
    public byte[] getRawData() throws IOException {
        // Seek and read happen under the file's lock because the handle and its position are
        // shared with other tiles. Unlocking in finally releases the lock even when the read
        // fails, and read errors are logged and rethrown.
        byte[] raw = null;
        try {
            file.getLock().lock();
            file.seek(offset);
            raw = new byte[length];
            try {
                file.readFully(raw);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                throw e;
            }
        } finally {
            file.getLock().unlock();
        }

        return raw;
    }

    @Override
    public boolean isEncoded() {
        return true;
    }

    @Override
    public BufferedImage getImage() throws IOException, MScopeException {
        throw new MScopeException("Only valid for uncompressed image ");
    }

    @Override
    public Point getOffset() {
        return origin;
    }

}
