/*
 * Loads one layer's tile table from the index file. For each grid position it records which data
 * file holds the tile, at what offset and how many bytes. The table is stored as linked pages of
 * fixed-size records: readIndex walks the pages, and storeTile maps each record's image number to
 * a grid slot while tracking the occupied range in the min and max fields. Positions that are
 * never stored keep size 0, which hasTile treats as absent.
 */
package viewer.display;

import com.quatetix.mscope.ems.imaging.virtual.LockableRandomAccessFile;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

class ZeissLayerTileIndex {
  private static final Logger log = Logger.getLogger(ZeissLayerTileIndex.class);
  /**
   * One more than tilesX * tilesY. Positions inside the grid reach at most slot tilesX * tilesY -
   * 1, so the extra slot is never addressed by them.
   */
  private int tileCount;
  /**
   * Each bound stays -1 until the first tile is stored.
   */
  private int minX = -1;
  private int maxX = -1;
  private int minY = -1;
  private int maxY = -1;
  private LayerInfo header;
  private int[] tileIds;
  private long[] tileOffsets;
  private long[] tileSizes;
  
  ZeissLayerTileIndex(LayerInfo header) {
    this.header = header;
    tileCount = header.getTilesX() * header.getTilesY() + 1;
    tileIds = new int[tileCount];
    tileOffsets = new long[tileCount];
    tileSizes = new long[tileCount];
  }
  
  /**
   * Any exception, including one from a negative slot, counts as no tile.
   */
  protected boolean hasTile(int x, int y) {
    try {
      return getTileSize(x, y) > 0;
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * Row-major: with 10 tiles per row, position (3, 2) is slot 23.
   */
  private int tileSlot(int x, int y) {
    return y * header.getTilesX() + x;
  }
  
  protected int getTileId(int x, int y) {
    // A slot past the end of the array raises IllegalArgumentException.
    if (tileSlot(x, y) >= tileIds.length) {
      throw new IllegalArgumentException("Tile index " + x + "x" + y + " is out of bounds");
    }
    return tileIds[tileSlot(x, y)];
  }
  
  protected long getTileOffset(int x, int y) {
    if (tileSlot(x, y) >= tileOffsets.length) {
      throw new IllegalArgumentException("Tile index " + x + "x" + y + " is out of bounds");
    }
    return tileOffsets[tileSlot(x, y)];
  }
  
  protected long getTileSize(int x, int y) {
    int slot = tileSlot(x, y);
    
    if (slot >= tileSizes.length) {
      throw new IllegalArgumentException("Tile index " + x + "x" + y + " is out of bounds");
    }
    return tileSizes[slot];
  }
  
  public int getMinX() {
    return minX;
  }
  
  public int getMaxX() {
    return maxX;
  }
  
  public int getMinY() {
    return minY;
  }
  
  public int getMaxY() {
    return maxY;
  }
  
  /**
   * Records number images across imageCountX columns, and with concat factor c, 2^c images share
   * one tile along each axis. For example, with imageCountX 20, c = 1 and index 45: x = (45 % 20)
   * / 2 = 2 and y = (45 / 20) / 2 = 1. A later record that maps to the same slot overwrites the
   * earlier one.
   */
  private void storeTile(int index, int id, long offset, long size) {
    int x = (int) ((index % header.getImageCountX()) / Math.pow(2, header.getConcatFactor()));
    int y = (int) ((index / header.getImageCountX()) / Math.pow(2, header.getConcatFactor()));
    int slot = tileSlot(x, y);
    
    // Records that map past the table are logged and dropped, and they do not affect the min and
    // max bounds.
    if (slot >= tileCount) {
      log.warn("Tile index " + index + " too large");
      return;
    }
    tileIds[slot] = id;
    tileOffsets[slot] = offset;
    tileSizes[slot] = size;
    
    if (x < minX || minX == -1) {
      minX = x;
    }
    if (x > maxX || maxX == -1) {
      maxX = x;
    }
    if (y < minY || minY == -1) {
      minY = y;
    }
    if (y > maxY || maxY == -1) {
      maxY = y;
    }
  }
  
  /**
   * Each page starts with an 8-byte little-endian header holding the record count and the next
   * page's offset. That many 16-byte records follow, each giving index, offset, size and data-file
   * id. A next offset of 0 ends the chain.
   */
  protected void readIndex(LockableRandomAccessFile stream, long offset) throws IOException {
    long startTime = System.nanoTime();
    long nextOffset = offset;
    int tilesRead = 0;
    int cycles = 0;
    
    try {
      // The lock is held for the whole walk, so the shared file position stays consistent across
      // all seeks and reads.
      stream.getLock().lock();
      do {
        stream.seek(nextOffset);
        byte[] headerBytes = new byte[8];
        stream.readFully(headerBytes);
        ByteBuffer headerBuffer = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
        
        int blockCount = VirtualImageUtils.readNativeInt(headerBuffer);
        nextOffset = VirtualImageUtils.readNativeInt(headerBuffer);
        
        // A page with a zero or negative count adds no records, but its next offset is still
        // followed.
        if (blockCount > 0) {
          byte[] blockBytes = new byte[blockCount * 16];
          stream.readFully(blockBytes);
          ByteBuffer blockBuffer = ByteBuffer.wrap(blockBytes).order(ByteOrder.LITTLE_ENDIAN);
          
          for (int i = 0; i < blockCount; i++) {
            long index = VirtualImageUtils.readUnsignedInt(blockBuffer);
            if (index > Integer.MAX_VALUE) {
              log.debug("Invalid tileIndex " + index + "!");
            }
            
            long offset2 = VirtualImageUtils.readUnsignedInt(blockBuffer);
            long size = VirtualImageUtils.readUnsignedInt(blockBuffer);
            int id = (int) VirtualImageUtils.readUnsignedInt(blockBuffer);
            storeTile((int) index, id, offset2, size);
          }
          tilesRead += blockCount;
        }
        cycles++;
      } while (nextOffset != 0);
    } finally {
      // The unlock and the timing log run even when reading fails partway through.
      stream.getLock().unlock();
      log.info("ZeissLayerTileIndex.read: " + tilesRead + " tiles across " + cycles + " pages in " + (System.nanoTime() - startTime) / 1000000 + "ms");
    }
  }
}
