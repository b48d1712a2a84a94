/*
 * Serves one resolution level of a tiled slide whose frames may be spread over several appended
 * files, and turns on-screen tile requests into tiles. getTile checks the grid bounds. createTile
 * then maps the on-screen column and row to source coordinates according to the slide orientation.
 * locateTile resolves those coordinates to a file source and a frame number through per-file
 * metadata keyed by tile origin. Depending on the orientation and on whether the tile grid
 * overhangs the image, the result is a plain oriented tile, a tile stitched from neighbouring
 * frames, or a blank tile. The file sources keep their readers open until close releases them.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomLayerMetaData;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomTileMetaData;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.tags.ImageOrientation;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Point;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * This class exposes specific DICOM whole slide data tile details.
 */
public class DicomLayer extends AbstractLayerImage {

    private static final Logger log = Logger.getLogger(DicomLayer.class);
    private final double micronsPerPixel;
    private final int apparentMagnification;
    /**
     * Searched in the order the sources were added, so the first source whose metadata holds a
     * tile key supplies that tile. The list starts with the constructor's file and grows through
     * appendLayerFile.
     */
    private List<DicomFileSource> tileSources = new ArrayList<>();
    /**
     * Grid size in tiles. Valid on-screen indices run from 0 to xTileCount-1 and from 0 to
     * yTileCount-1, and flipped columns and rows are mirrored against these counts.
     */
    private final int xTileCount;
    private final int yTileCount;
    private final int tileCount;
    private final int zCoordinate;
    private final ICC_Profile iccProfile;
    /**
     * Decides both how on-screen tiles map to source tiles and which tile class createTile builds.
     */
    private final ImageOrientation orientation;

    /**
     * Constructor
     *
     * @param levelIndex - level index
     * @param layerMetaData parsed layer meta data
     * @param zCoordinate z-stacked layer index
     * @throws MScopeException
     * @throws IOException
     */
    public DicomLayer(LevelIndex levelIndex, DicomLayerMetaData layerMetaData, int zCoordinate) throws MScopeException, IOException {
        // Further down, layerWidth and layerHeight act as the tile width and height in pixels,
        // both for tile origins and for the size of every tile this class creates.
        super(levelIndex, layerMetaData.getTotalPixelMatrixColumns(), layerMetaData.getTotalPixelMatrixRows(),
              layerMetaData.getTileWidth(), layerMetaData.getTileHeight(),
              layerMetaData.getOverlapX(), layerMetaData.getOverlapY());

        // Save the file mapping and metadata
        addTileSource(layerMetaData, zCoordinate);

        // Set other member variables
        this.xTileCount = layerMetaData.getXTileCount();
        this.yTileCount = layerMetaData.getYTileCount();
        this.tileCount = layerMetaData.getNumberOfTiles();
        this.micronsPerPixel = layerMetaData.getMicronsPerPixel();
        this.apparentMagnification = layerMetaData.getApparentMagnification();
        // The override below ignores zero and negative values, so the superclass magnification
        // stays unchanged in that case.
        setMagnification(apparentMagnification);
        setResolution(micronsPerPixel);
        this.zCoordinate = zCoordinate;
        this.iccProfile = layerMetaData.getIccProfile();
        // The direction cosines are reduced to a single orientation value, which createTile
        // switches on.
        this.orientation = ImageOrientation.fromDirectionCosines(layerMetaData.getImageOrientationSlide());

    }

    private void addTileSource(DicomLayerMetaData layerMetaData, int zCoordinate) {
        // Only the metadata for this z plane is kept. It is looked up by keys built with tileKey,
        // for example 1_1 for the first tile.
        Map<String, DicomTileMetaData> tileData = layerMetaData.getTilesData().get(zCoordinate);
        DicomFileSource tileSource = new DicomFileSource(
                layerMetaData.getFile(), tileData, layerMetaData.getTileCountInFile(),
                layerMetaData.getConcatenationUid(), layerMetaData.getInConcatenationNumber(),
                layerMetaData.getConcatenationFrameOffsetNumber());
        tileSources.add(tileSource);
    }


    @Override
    public void setMagnification(int magnification) {
        // Only set for a positive magnification value
        if (magnification > 0) {
            super.setMagnification(magnification);
        }
    }

    @Override
    public Tile getTile(TileIndex tileIndex) throws TileIndexException {
        int x = tileIndex.getX();
        int y = tileIndex.getY();

        // Check to see if the tile x,y indices are valid
        if (x < 0 || x >= xTileCount ||
            y < 0 || y >= yTileCount) {
            throw new TileIndexException("Invalid tile index " + x + "," + y + "," + tileIndex.getLayerKey().getLayerId());
        }

        return createTile(tileIndex);
    }

    private Tile createTile(TileIndex index) {
        // index.getX() and index.getY() are the on-screen (flipped-output) grid position;
        // (sx, sy) are the matching source-grid coordinates.
        int ix = index.getX();
        int iy = index.getY();
        boolean hFlip = orientation == ImageOrientation.HORIZONTAL_FLIP
                        || orientation == ImageOrientation.ROTATION_180;
        boolean vFlip = orientation == ImageOrientation.VERTICAL_FLIP
                        || orientation == ImageOrientation.ROTATION_180;
        // Example: with xTileCount 4 and a horizontal flip, on-screen column 0 reads source column
        // 3, and column 3 reads source column 0.
        int sx = hFlip ? (xTileCount - 1 - ix) : ix;
        int sy = vFlip ? (yTileCount - 1 - iy) : iy;

        // Primary is the source tile (sx, sy), or blank if absent.
        TileSourceRef primary = locateTile(sx, sy);
        // A null source means that no file holds metadata for the source key, or that the metadata
        // has no sequence index.
        if (primary.fileSource == null) {
            return new BlankTile();
        }

        // Anchor the tile at the on-screen grid origin (ix, iy).
        Point anchor = tileOrigin(ix, iy);

        switch (orientation) {
            case IDENTITY:
                return new OrientedTile(primary.frameIndex, primary.fileSource, anchor, iccProfile,
                        ImageOrientation.IDENTITY, 0, 0, layerWidth, layerHeight);

            case HORIZONTAL_FLIP: {
                // The shift is how far xTileCount tiles extend past getWidth(). Example: 4 tiles
                // of 256 over a width of 1000 give 1024 - 1000 = 24. A shift of zero means the
                // tiles fit exactly and one mirrored frame is enough.
                int shift = xTileCount * layerWidth - getWidth();
                if (shift == 0) {
                    return new OrientedTile(primary.frameIndex, primary.fileSource, anchor, iccProfile,
                            ImageOrientation.HORIZONTAL_FLIP, 0, 0, layerWidth, layerHeight);
                } else {
                    // xTileCount-2-ix equals sx-1, the source column just before the primary. Its
                    // mirrored frame fills the last shift pixels of the tile. For ix =
                    // xTileCount-1 the column is -1, so there is no neighbour and that strip stays
                    // white.
                    TileSourceRef opposite = locateTile(xTileCount - 2 - ix, sy);
                    return new HorizontalFlipComposedTile(primary.frameIndex, primary.fileSource,
                            opposite.frameIndex, opposite.fileSource,
                            layerWidth, layerHeight, shift, anchor, iccProfile);
                }
            }

            case VERTICAL_FLIP: {
                int shift = yTileCount * layerHeight - getHeight();
                if (shift == 0) {
                    return new OrientedTile(primary.frameIndex, primary.fileSource, anchor, iccProfile,
                            ImageOrientation.VERTICAL_FLIP, 0, 0, layerWidth, layerHeight);
                } else {
                    // This mirrors the horizontal case along rows: yTileCount-2-iy equals sy-1.
                    // The last on-screen row gets -1, so its bottom strip has no neighbour.
                    TileSourceRef opposite = locateTile(sx, yTileCount - 2 - iy);
                    return new VerticalFlipComposedTile(primary.frameIndex, primary.fileSource,
                            opposite.frameIndex, opposite.fileSource,
                            layerWidth, layerHeight, shift, anchor, iccProfile);
                }
            }

            case ROTATION_180: {
                // The neighbouring source tiles to the right and below are found at
                // column xTileCount-2-ix and row yTileCount-2-iy.
                int xShift = xTileCount * layerWidth - getWidth();
                int yShift = yTileCount * layerHeight - getHeight();
                if (xShift == 0 && yShift == 0) {
                    return new OrientedTile(primary.frameIndex, primary.fileSource, anchor, iccProfile,
                            ImageOrientation.ROTATION_180, 0, 0, layerWidth, layerHeight);
                } else {
                    // An axis without overhang gets -1, so locateTile returns no source for the
                    // neighbours across that axis. The diagonal neighbour exists only when both
                    // mirrored indices are non-negative.
                    int sxMirror = xShift > 0 ? (xTileCount - 2 - ix) : -1;
                    int syMirror = yShift > 0 ? (yTileCount - 2 - iy) : -1;
                    TileSourceRef hOpposite = locateTile(sxMirror, sy);
                    TileSourceRef vOpposite = locateTile(sx, syMirror);
                    TileSourceRef dOpposite = locateTile(sxMirror, syMirror);
                    return new RotatedComposedTile(
                            primary.frameIndex, primary.fileSource,
                            hOpposite.frameIndex, hOpposite.fileSource,
                            vOpposite.frameIndex, vOpposite.fileSource,
                            dOpposite.frameIndex, dOpposite.fileSource,
                            layerWidth, layerHeight,
                            xShift, yShift, anchor, iccProfile);
                }
            }

            default:
                // Any other orientation value gets a placeholder of tile size at the same anchor.
                // The primary source is non-null here, so its file name can be logged.
                log.warn("Unsupported ImageOrientationSlide " + orientation +
                         ", returning unsupported tile for: " + primary.fileSource.getFile().getName());
                return new UnsupportedOrientationImage(layerWidth, layerHeight, anchor);
        }
    }

    @Override
    public void close() throws IOException {
        // Every source's reader and stream are released before the superclass closes. A later
        // frame read on a source opens its reader again, because DicomFileSource opens the reader
        // lazily.
        for (DicomFileSource tileSource : tileSources) {
            tileSource.closeResources();
        }
        super.close();
    }

    /**
     * Pairs a file source with a 1-based frame number inside that file. The pair (null, -1) marks
     * an absent tile.
     */
    private static final class TileSourceRef {
        final DicomFileSource fileSource;
        final int frameIndex;
        TileSourceRef(DicomFileSource fileSource, int frameIndex) {
            this.fileSource = fileSource;
            this.frameIndex = frameIndex;
        }
    }

    private TileSourceRef locateTile(int x, int y) {
        // Negative coordinates come from createTile as sentinels for a missing neighbour and are
        // treated as absent without any lookup.
        if (x < 0 || y < 0) {
            return new TileSourceRef(null, -1);
        }
        // findSource, tileNumber and concatenationOffset each resolve the same key against the
        // same source order, so all three agree on the file.
        Optional<DicomFileSource> tileFileSource = findSource(x, y);
        int tileNumber = tileNumber(x, y);
        int offset     = concatenationOffset(x, y);
        if (tileFileSource.isPresent() && tileNumber != -1) {
            // The file's offset turns the sequence index into a frame number within this file.
            // Example: index 130 with offset 100 gives frame 30, which DicomFileSource reads as
            // reader index 29.
            return new TileSourceRef(tileFileSource.get(), tileNumber - offset);
        }
        return new TileSourceRef(null, -1);
    }

    private Optional<DicomFileSource> findSourceByKey(String key) {
        for (DicomFileSource tileSource : tileSources) {
            // This is a linear scan over the sources. When several files hold the same key, the
            // earliest-added source wins.
            if (tileSource.getTileMetadata().get(key) != null) {
                return Optional.of(tileSource);
            }
        }
        return Optional.empty();
    }

    private Optional<DicomFileSource> findSource(int x, int y) {
        return findSourceByKey(tileKey(x, y));
    }

    private int concatenationOffset(int x, int y) {
        Optional<DicomFileSource> tileSource = findSource(x, y);
        if (tileSource.isPresent()) {
            Integer offset = tileSource.get().getConcatenationOffset();
            // A null offset counts as 0.
            return (offset != null) ? offset : 0;
        }
        return 0;
    }

    private Optional<DicomTileMetaData> findTileMetaData(int x, int y) {
        String coordinateKey = tileKey(x, y);
        Optional<DicomFileSource> source = findSourceByKey(coordinateKey);
        if (source.isPresent()) {
            DicomTileMetaData tileData = source.get().getTileMetadata().get(coordinateKey);
            if (tileData != null) {
                return Optional.of(tileData);
            }
            log.debug("Unable to find a tile for coordinate: x=" + x + ", y=" + y);
        } else {
            log.debug("Unable to find a tile mapping for coordinate: x=" + x + ", y=" + y);
        }
        return Optional.empty();
    }

    private int tileNumber(int x, int y) {
        // -1 signals that there is no metadata. locateTile checks for it before subtracting the
        // offset.
        return findTileMetaData(x, y).map(DicomTileMetaData::getIndexInSequence).orElse(-1);
    }

    /**
     * Returns the upper-left pixel of the tile at 0-based tile column/row, using a 1-based pixel origin:
     * col 0 -> pixel 1, col 1 -> layerWidth + 1, and so on. Both tileKey() and the anchor returned by
     * createTile() are derived from this value.
     */
    private Point tileOrigin(int col, int row) {
        // Example: with a tile width of 256 and a height of 256, column 2 and row 0 give the point
        // (513, 1), which has the key 513_1.
        int x = (col * layerWidth) + 1;
        int y = (row * layerHeight) + 1;
        return new Point(x, y);
    }

    private String keyOf(Point origin) {
        // Keys take the form x_y. The per-file tile metadata maps are looked up with these exact
        // strings.
        return origin.x + "_" + origin.y;
    }

    private String tileKey(int col, int row) {
        return keyOf(tileOrigin(col, row));
    }

    @Override
    public String getName(boolean longFileName) throws MScopeException, IOException {
        // The long form is the full toString dump, and the short form gives only the layer id.
        if (longFileName) {
            return toString();
        }
        else {
            return "LayerId=" + layerId;
        }
    }

    @Override
    public String toString() {
        return "DicomLayer{" +
               "micronsPerPixel=" + micronsPerPixel +
               ", apparentMagnification=" + apparentMagnification +
               ", tileMappings=" + tileSources +
               ", xTileCount=" + xTileCount +
               ", yTileCount=" + yTileCount +
               ", numberOfTiles=" + tileCount +
               ", zCoordinate=" + zCoordinate +
               ", iccProfile=" + iccProfile +
               ", orientation=" + orientation +
               '}';
    }

    /**
     * Add another DICOM file as part of the same layer. This allows us to associate one or more DICOM files
     * to the same layer.
     * @param layerMetaData parsed layer meta data
     * @param zCoordinate z-stacked layer index
     */
    public void appendLayerFile(DicomLayerMetaData layerMetaData, int zCoordinate) {
        log.debug("Add another file source to current layer. File location: " + layerMetaData.getFile().getAbsolutePath());
        // Appended sources are searched after earlier ones, so a key already held by an earlier
        // file still resolves to that file.
        addTileSource(layerMetaData, zCoordinate);
    }
}
