/*
 * Builds one tiled layer from a list of scanned tile entries and serves their stored images by
 * grid cell and focus plane. The constructor walks the entries twice, so the iterable must be
 * re-iterable. The first pass finds the grid size, physical bounds, tile size and mean microns per
 * pixel. The second pass places each entry in a column/row cell, checks and sorts each cell by
 * focus, and measures how far tiles drift from their nominal pixel positions. The drift maxima are
 * exposed as north/south/east/west margins, and getTile looks up a cell and focus index and
 * returns that entry's image as JPEG bytes.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.mikroscan;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.media.MediaType2;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.ems.imaging.virtual.AbstractTileResult;
import com.quatetix.mscope.ems.imaging.virtual.AbstractLayerImage;
import com.quatetix.mscope.ems.imaging.virtual.LayerGeometry;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils.ImageType;
import com.quatetix.mscope.imaging.tile.TileIndex;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import javax.imageio.ImageIO;

class MikroScanLayer extends AbstractLayerImage implements LayerGeometry {
  private final MediaType2 grid;
  /**
   * Indexed [column][row]; each filled cell holds one entry per focus plane in ascending focus
   * order, and cells with no entries stay null.
   */
  private final TileList[][] tiles;
  private final int zLevelCount;

  /**
   * The min fields hold the largest pixel amount by which a tile lies further down or right than
   * its nominal spot, and the max fields hold the same for up or left; all stay 0 when tiles sit
   * exactly on the grid.
   */
  private int minOffsetY;
  private int minOffsetX;
  private int maxOffsetY;
  private int maxOffsetX;

  MikroScanLayer(Iterable<TileInfo> tileIter) throws IOException {
    setLayerId(LevelIndex.of(0));

    long pixelCount = 0;
    // Minimums start at the largest double so the first entry sets them; maximums start at 0, so
    // they never drop below 0.
    double minX = Double.MAX_VALUE, maxX = 0, minY = Double.MAX_VALUE, maxY = 0, xMicron = 0, yMicron = 0;
    int tileWidth = -1, tileHeight = -1, gridWidth = 0, gridHeight = 0, zLevelCount = 0;
    boolean invertedX = false;
    for (TileInfo info : tileIter) {
      // Detect whether odd rows are stored in reverse column order
      if (info.getRow() == 1 && gridHeight == 1) {
        // Checked before gridHeight grows, so only the first row-1 entry decides, and only if no
        // row above 1 was seen earlier.
        invertedX = info.getColumn() == 0;
      }

      gridWidth = Math.max(info.getColumn() + 1, gridWidth);
      gridHeight = Math.max(info.getRow() + 1, gridHeight);

      minX = Math.min(info.getX(), minX);
      minY = Math.min(info.getY(), minY);
      maxX = Math.max(info.getX() + info.getWidth(), maxX);
      maxY = Math.max(info.getY() + info.getHeight(), maxY);

      // The first entry fixes the tile size; any later entry with a different size aborts with an
      // IOException.
      if (tileWidth < 0) {
        tileWidth = info.getTileWidth();
        tileHeight = info.getTileHeight();
      } else if (tileWidth != info.getTileWidth() || tileHeight != info.getTileHeight()) {
        throw new IOException("Inconsistent tile sizes");
      }

      xMicron += info.getMicronsPerPixelX();
      yMicron += info.getMicronsPerPixelY();

      // Counts entries so the summed microns-per-pixel values can be averaged below.
      pixelCount++;
    }

    // A nonpositive reported size falls back to decoding the first entry's image file and using
    // its dimensions.
    if (tileWidth <= 0 || tileHeight <= 0) {
      TileInfo first = CollectionUtils.first(tileIter);
      BufferedImage img = ImageIO.read(new File(first.getPath()));
      tileWidth = img.getWidth();
      tileHeight = img.getHeight();
      if (tileWidth <= 0 || tileHeight <= 0) {
        throw new IllegalArgumentException("Could not determine tile width and/or tile height");
      }
    }

    xMicron /= pixelCount;
    yMicron /= pixelCount;

    grid = new MediaType2(gridWidth, gridHeight);

    tiles = new TileList[gridWidth][gridHeight];
    for (TileInfo info : tileIter) {
      int id = (int) info.getId();
      double x = info.getX() - minX;
      double y = info.getY() - minY;
      double z = info.getFocus();
      int tileX;
      // Mirrored odd rows flip the column: with gridWidth 4, column 0 goes to tileX 3 and column 3
      // to tileX 0.
      if (info.getRow() % 2 == 1 && invertedX) {
        tileX = gridWidth - info.getColumn() - 1;
      } else {
        tileX = info.getColumn();
      }

      int tileY = info.getRow();

      if (tiles[tileX][tileY] == null) {
        tiles[tileX][tileY] = new TileList();
      }

      tiles[tileX][tileY].add(new TileEntry(id, x, y, z, info.getPath()));

      // The largest cell fixes the z-level count; the check below then rejects any cell with fewer
      // entries.
      zLevelCount = Math.max(tiles[tileX][tileY].size(), zLevelCount);

      // Track how far tiles stray from their nominal grid position
      int offX = tileX * tileWidth - (int) Math.round(x / xMicron);
      int offY = tileY * tileHeight - (int) Math.round(y / yMicron);

      // offX is the nominal minus the measured position: with tileX 2, tileWidth 1000, x 1980
      // microns and 1.0 micron per pixel, offX = 2000 - 1980 = 20, which raises maxOffsetX, while
      // a negative value raises minOffsetX.
      if (offX < 0) {
        minOffsetX = Math.max(Math.abs(offX), minOffsetX);
      } else if (offX > 0) {
        maxOffsetX = Math.max(Math.abs(offX), maxOffsetX);
      }

      if (offY < 0) {
        minOffsetY = Math.max(Math.abs(offY), minOffsetY);
      } else if (offY > 0) {
        maxOffsetY = Math.max(Math.abs(offY), maxOffsetY);
      }
    }

    for (int i = 0; i < gridWidth; ++i) {
      for (int j = 0; j < gridHeight; ++j) {
        if (tiles[i][j] != null) {
          // Every filled cell must hold exactly zLevelCount entries, so findTile can index any
          // focus plane below that count.
          if (tiles[i][j].size() != zLevelCount) {
            throw new IOException("Inconsistent Z-Level count");
          }

          // Collections.sort is stable, so entries with equal focus keep their input order.
          Collections.sort(tiles[i][j], zComparator);
        }
      }
    }

    setLayerWidth(tileWidth);
    setLayerHeight(tileHeight);

    // The pixel size is the physical span divided by mean microns per pixel, e.g. 5000 microns at
    // 0.5 gives 10000; the resolution is the mean of the x and y values.
    setWidth((int) Math.round((maxX - minX) / xMicron));
    setHeight((int) Math.round((maxY - minY) / yMicron));
    setResolution((xMicron + yMicron) / 2.0);

    this.zLevelCount = zLevelCount;
  }


  @Override
  public String getName(boolean b) throws MScopeException, IOException {
    return "MikroScan Layer";
  }

  @Override
  public String getImageId() throws MScopeException {
    return ImageType.MIKROSCAN.getManufacturer();
  }

  @Override
  public Tile getTile(TileIndex tileIndex) throws MScopeException {
    final TileEntry entry = findTile(tileIndex);
    // Missing cells and out-of-range indices get the shared EMPTY_TILE.
    return entry != null
        ? new AbstractTileResult() {
          @Override
          public byte[] getRawData() throws IOException {
            final String path = entry.getPath();
            // An empty path or a missing file yields empty bytes rather than an error.
            if (!TextUtils.isEmpty(path)) {
              final File file = new File(path);
              if (file.exists()) {
                // JPEG files are passed through as read; other formats are decoded and re-encoded
                // as JPEG.
                if (isJpegFile(path)) {
                  return FileUtils2.readBytes(file);
                } else {
                  final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  try {
                    final BufferedImage image = ImageIO.read(file);
                    ImageIO.write(image, "JPEG", baos);
                    return baos.toByteArray();
                  } finally {
                    baos.close();
                  }
                }
              }
            }

            return EMPTY_BYTES;
          }

          @Override
          public Point getOffset() {
            // Converts the entry's position, relative to the top-left bound, from microns to
            // pixels using the averaged resolution: x of 500 at 0.5 gives 1000.
            return new Point((int) Math.round(entry.getX() / MikroScanLayer.this.getResolution()),
                (int) Math.round(entry.getY() / MikroScanLayer.this.getResolution()));
          }
        }
        : EMPTY_TILE;
  }

  @Override
  public int getNorth() {
    // North and west report the min offsets; south and east report the max offsets.
    return minOffsetY;
  }

  @Override
  public int getSouth() {
    return maxOffsetY;
  }

  @Override
  public int getEast() {
    return maxOffsetX;
  }

  @Override
  public int getWest() {
    return minOffsetX;
  }

  public MediaType2 getGrid() {
    return grid;
  }

  public int getZLevelCount() {
    return zLevelCount;
  }

  private TileEntry findTile(TileIndex tileIndex) {
    int tileX = tileIndex.getX();
    int tileY = tileIndex.getY();
    int zLevel = tileIndex.getLayerKey().getZLevelId();

    // Checks column, row, focus index and empty cells, so any out-of-range index returns null
    // instead of throwing.
    if (tileX >= 0 && tileX < tiles.length
        && tileY >= 0 && tileY < tiles[tileX].length
        && zLevel >= 0 && tiles[tileX][tileY] != null && zLevel < tiles[tileX][tileY].size()) {
      return tiles[tileX][tileY].get(zLevel);
    }

    return null;
  }

  private static final byte[] EMPTY_BYTES = new byte[0];

  private static final Tile EMPTY_TILE = new AbstractTileResult() {
    @Override
    public byte[] getRawData() throws IOException, MScopeException {
        return EMPTY_BYTES;
    }
  };

  /**
   * Orders entries by ascending focus; compare casts both arguments to TileEntry.
   */
  private static Comparator<TileEntry> zComparator = new Comparator() {
    public int compareEntries(TileEntry e1, TileEntry e2) {
      double diff = e1.getZ() - e2.getZ();
      if (diff < 0) {
        return -1;
      } else if (diff > 0) {
        return 1;
      } else {
        return 0;
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return compareEntries((TileEntry) o1, (TileEntry) o2);
    }
  };

  private static boolean isJpegFile(String path) {
    final String extension = FileUtils2.getExtension(path);
    // The extension match ignores case, so .JPG and .Jpeg also count.
    return "jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension);
  }
}
