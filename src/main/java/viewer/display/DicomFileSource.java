package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomTileMetaData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;
import org.dcm4che2.imageioimpl.plugins.dcm.DicomImageReader;
import org.dcm4che2.imageioimpl.plugins.dcm.DicomImageReaderSpi;

/**
 * Holds the mapping information and DICOM metadata for a file source. Metadata generally includes the
 * concatenation UID, which may or may not be used by consumers. It acts as a mapping between a (x,y)
 * coordinate and the metadata for a given frame.
 */
public class DicomFileSource {

    private static final Logger log = Logger.getLogger(DicomFileSource.class);
    private final File file;
    /**
     * Keyed by tile origin "x_y" in the layer's 1-based pixel grid, in the form DicomLayer.tileKey
     * builds.
     */
    private final Map<String, DicomTileMetaData> tileMetadata;
    private final int tileCount;
    private final String concatenationUid;
    /**
     * Either Integer may be null; DicomLayer reads a null frame offset as 0.
     */
    private final Integer inConcatenationNumber;
    private final Integer concatenationFrameOffset;

    // Reader and stream stay open between frame reads until closeResources() is called.
    private DicomImageReader imageReader;
    private ImageInputStream imageInputStream;

    /**
     * Constructs a container for a multiple resolution layer dicom file.
     *
     * @param tilesData                  - tiles within file, by (x,y) coordinates
     * @param tileCount                  - total number of the tiles
     * @param concatenationUid           - concatenation UID
     * @param inConcatenationNumber      - the order of this file in a concatenated file series
     * @param concatenationFrameOffset   - the number of frames in the concatenation series up until this file, ignoring frames that
     *                                   are outside the zoom level range
     */
    public DicomFileSource(File file, Map<String, DicomTileMetaData> tilesData,
                           int tileCount, String concatenationUid,
                           Integer inConcatenationNumber, Integer concatenationFrameOffset) {
        this.file = file;
        this.tileMetadata = tilesData;
        this.tileCount = tileCount;
        this.concatenationUid = concatenationUid;
        this.inConcatenationNumber = inConcatenationNumber;
        this.concatenationFrameOffset = concatenationFrameOffset;
    }

    /**
     * Reads one frame. Synchronized so the shared reader is read by at most one thread at a time, and reuses the
     * reader across calls for as long as this source lives.
     */
    public synchronized BufferedImage readImage(int frameIndex1Based) throws IOException {
        // Frame numbers here are 1-based and the reader is 0-based, so frame 5 is read as image 4.
        openReader();
        return imageReader.read(frameIndex1Based - 1, imageReader.getDefaultReadParam());
    }

    /**
     * Reads one frame as compressed bytes. Synchronized so the shared reader is read by at most one thread at a time,
     * and reuses the reader across calls for as long as this source lives.
     */
    public synchronized byte[] readBytes(int frameIndex1Based) throws IOException {
        // Returns the frame's stored bytes without decoding them. The 1-based to 0-based shift is
        // the same as in readImage.
        openReader();
        return imageReader.readBytes(frameIndex1Based - 1, imageReader.getDefaultReadParam());
    }

    /**
     * Releases the underlying reader and its input stream.
     */
    public synchronized void closeResources() {
        // Closing is not final. The next readImage or readBytes reopens the file through
        // openReader().
        if (imageReader != null) {
            imageReader.dispose();
            imageReader = null;
        }
        // The reader is disposed before its stream is closed. A close failure is only logged, so
        // both fields are still cleared.
        if (imageInputStream != null) {
            try {
                imageInputStream.close();
            } catch (IOException e) {
                log.warn("Error closing ImageInputStream for: " + file.getName(), e);
            }
            imageInputStream = null;
        }
    }

    // Opens the shared reader if it is not already open.
    void openReader() throws IOException {
        // Callers must hold this object's lock, as readImage and readBytes do, so that only one
        // thread opens the reader.
        if (imageReader == null) {
            imageInputStream = ImageIO.createImageInputStream(file);
            // If no stream fits the file, imageReader stays null and the next read tries the open
            // again.
            if (imageInputStream == null) {
                throw new IOException("No ImageInputStream available for DICOM file: " + file.getAbsolutePath());
            }
            imageReader = (DicomImageReader) new DicomImageReaderSpi().createReaderInstance();
            // seekForwardOnly is false so that frames can be read in any order, not just
            // increasing.
            imageReader.setInput(imageInputStream, false);
            log.debug("Opened DicomImageReader for: " + file.getName());
        }
    }

    public File getFile() {
        return file;
    }

    public Map<String, DicomTileMetaData> getTileMetadata() {
        return tileMetadata;
    }

    /**
     * May be null when no frame offset was given.
     */
    public Integer getConcatenationOffset() {
        return concatenationFrameOffset;
    }


    @Override
    public String toString() {
        return "DicomLayerTileMapping{" +
               "dicomFile=" + file +
               ", tilesData=" + tileMetadata +
               ", numberOfTiles=" + tileCount +
               ", concatenationUID='" + concatenationUid + '\'' +
               ", inConcatenationNumber=" + inConcatenationNumber +
               ", concatenationFrameOffsetNumber=" + concatenationFrameOffset +
               '}';
    }
}
