/*
 * One pyramid layer of a Zeiss slide, built from that layer's header in the slide reader. The
 * constructor finds the layer's tile table in the index file, loads it into a ZeissLayerTileIndex,
 * and copies size, overlap, resolution and magnification from the header. getTile checks the grid
 * bounds, then returns an UncompressedTile over the data-file bytes the index names, or one shared
 * empty tile for positions without data. Tile origins come from stage positions when the reader
 * has them, and from a regular grid otherwise.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile;
import com.quatetix.mscope.ems.imaging.virtual.LevelIndex;
import com.quatetix.mscope.ems.imaging.virtual.Tile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileIndexException;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;

public class ZeissLayer extends ZeissVirtualImage {
  protected LayerInfo header;
  protected BaseTile emptyTile;
  protected ZeissLayerTileIndex tileIndex;
  protected ZeissSlideReader slidedat;
  
  /**
   * The index offset must be read before readIndex runs. Each of the two steps takes the index
   * file's lock on its own.
   */
  public ZeissLayer(int index, ZeissSlideReader slidedat) throws MScopeException, IOException {
    this.slidedat = slidedat;
    this.header = slidedat.getLayer(index);
    this.tileIndex = new ZeissLayerTileIndex(this.header);
    this.tileIndex.readIndex(slidedat.getIndexFile(), readIndexOffset());
    this.setLayerId(LevelIndex.of(index));
    this.setDimensions(this.header.getWidth(), this.header.getHeight());
    this.setLayerWidth(this.header.getDigitizerWidth());
    this.setLayerHeight(this.header.getDigitizerHeight());
    this.setOffsetX(this.header.getOverlapX());
    this.setOffsetY(this.header.getOverlapY());
    // Resolution is the mean of the x and y micrometres per pixel, so 0.22 and 0.24 give 0.23.
    this.setResolution((this.header.getMicrometersPerPixelX() + this.header.getMicrometersPerPixelY()) / 2);
    this.setMagnification(this.header.getMagnification());
  }
  
  protected boolean hasTile(int x, int y) {
    return this.tileIndex.hasTile(x, y);
  }
  
  @Override
  public String getImageId() throws MScopeException {
    return VirtualImageUtils.ImageType.ZEISS.getManufacturer();
  }
  
  public BaseTile getBaseTile(TileIndex index) throws TileIndexException {
    // Bounds come from the header's tile counts. A tile inside those bounds whose stored size is
    // zero falls back to the empty tile.
    if ((index.getX() < 0) || (index.getX() >= this.header.getTilesX()) || (index.getY() < 0) || (index.getY() >= this.header.getTilesY())) {
      throw new TileIndexException("Invalid tile index " + index.getX() + "x" + index.getY());
    }
    if (hasTile(index.getX(), index.getY())) {
      return new UncompressedTile(this.slidedat.getDataFile(this.tileIndex.getTileId(index.getX(), index.getY())), this.tileIndex.getTileOffset(index.getX(), index.getY()), this.tileIndex
          .getTileSize(index.getX(), index.getY()), getTileOrigin(index.getX(), index.getY()));
    }
    return getEmptyTile();
  }
  
  /**
   * Each stage field is split into divisionsPerSide tiles per side. With 4 divisions, tile x=9 is
   * stage column 2, sub-tile 1.
   */
  private Point getTileOrigin(int x, int y) {
    int stageX = x / this.slidedat.getDivisionsPerSide();
    int stageY = y / this.slidedat.getDivisionsPerSide();
    int tileX = x % this.slidedat.getDivisionsPerSide();
    int tileY = y % this.slidedat.getDivisionsPerSide();
    // Stage origins are used only for layers with a concat factor of 0 whose stage field the
    // reader knows.
    if ((this.header.getConcatFactor() == 0.0F) && (this.slidedat.hasTile(stageX, stageY))) {
      Point origin = new Point(this.slidedat.getTileOrigin(stageX, stageY));
      // Stage origins are divided by 2^layer, so on layer 2 (1000, 800) becomes (250, 200). The
      // sub-tile offsets are added afterwards.
      int divisor = (int) Math.round(Math.pow(2, this.layerId.getLayer()));
      origin.x = (origin.x / divisor);
      origin.y = (origin.y / divisor);
      origin.x = (origin.x + tileX * this.layerWidth);
      origin.y = (origin.y + tileY * this.layerHeight);
      return origin;
    }
    // Fallback is a regular grid whose stride is the layer width (or height) minus the scale
    // value, truncated to int.
    return new Point((int) (x * (this.layerWidth - getScaleX())), (int) (y * (this.layerHeight - getScaleY())));
  }
  
  /**
   * Created on first use and reused for every empty position in this layer.
   */
  protected BaseTile getEmptyTile() {
    if (this.emptyTile == null) {
      this.emptyTile = new EmptyTile();
    }
    return this.emptyTile;
  }
  
  /**
   * Follows two pointers in the index file. From the pointer table it skips one 4-byte entry per
   * preceding layer, then jumps to this layer's record. It skips that record's first value and
   * returns the second as the tile-table offset.
   */
  private long readIndexOffset() throws IOException {
    LockableRandomAccessFile stream = this.slidedat.getIndexFile();
    
    try {
      // The lock stops other readers of the shared file from moving its position between the seeks
      // and the reads.
      stream.getLock().lock();
      stream.seek(37); //SKIP FILEHEADER
      stream.seek(VirtualImageUtils.readLittleEndianUnsignedInt(stream));
      for (int i = 0; i < this.header.getIndex(); i++) {
        VirtualImageUtils.readLittleEndianUnsignedInt(stream);
      }
      stream.seek(VirtualImageUtils.readLittleEndianUnsignedInt(stream));
      VirtualImageUtils.readLittleEndianUnsignedInt(stream);
      return VirtualImageUtils.readLittleEndianUnsignedInt(stream);
    } finally {
      stream.getLock().unlock();
    }
  }
  
  @Override
  public Color getBackgroundColor() {
    return this.header.getFillColor();
  }
  
  @Override
  public String getName(boolean detail) {
    return "Layer " + this.layerId.getLayer() + ", size: " + this.width + "x" + this.height + ", tiles: " + this.header.getTilesX() + "x" + this.header.getTilesY() + " (" + this.header.getDigitizerWidth() + "x" + this.header.getDigitizerHeight() + "), Offset X: " + this.header.getOverlapX() + ", Offset Y: " + this.header.getOverlapY() + ", MPP: " + getResolution();
  }

  /**
   * Displacements are reported only at magnification 2 or below; otherwise they are 0. East and
   * west take the reader's negative and positive x maxima; north and south take its positive and
   * negative y maxima.
   */
  @Override
  public int getEast() {
    return hasDisplacements() ? this.slidedat.getMaxNegX() : 0;
  }
  
  @Override
  public int getNorth() {
    return hasDisplacements() ? this.slidedat.getMaxPosY() : 0;
  }
  
  @Override
  public int getSouth() {
    return hasDisplacements() ? this.slidedat.getMaxNegY() : 0;
  }
  
  @Override
  public int getWest() {
    return hasDisplacements() ? this.slidedat.getMaxPosX() : 0;
  }
  
  private boolean hasDisplacements() {
    return getMagnification() <= 2;
  }
  
  @Override
  public boolean isCompressed() {
    return true;
  }
  
  @Override
  public Tile getTile(TileIndex index) throws MScopeException, TileIndexException {
    return getBaseTile(index);
  }
}
