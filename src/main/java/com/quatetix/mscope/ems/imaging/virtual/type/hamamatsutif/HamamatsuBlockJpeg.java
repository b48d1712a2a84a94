/*
 * Builds a JPEG byte stream for one NDPI tile by joining its strips, read from the shared TIFF
 * stream, behind a JPEG header held by the tile. getEncodedData rewrites the header to begin with
 * a start-of-image marker followed by the header from its first quantization table onward, then
 * appends an end-of-image marker. getRawData keeps the header unchanged. Both methods size their
 * buffer through totalStripLength and overwrite the last byte of each strip with a cycling restart
 * marker.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TIFFDirectory2GB;
import com.quatetix.mscope.ems.imaging.virtual.type.tiff.TiffTile;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.List;

/**
 * A tile implementation of a proprietary Hamamatsu whole-slide image tiff image.
 */
 public class HamamatsuBlockJpeg extends TiffTile {

  public HamamatsuBlockJpeg(Rectangle bounds, List<Long> offsets, List<Long> lengths, TileIndex loc, byte[] jpegHeader, TIFFDirectory2GB dir, SeekableStream stream) {
    super(bounds, offsets, lengths, loc, jpegHeader, dir, stream);
  }

  @Override
  public byte[] getEncodedData() throws IOException, MScopeException {

    // The extra 4 bounds the bytes added around the strips: at most two for the inserted start
    // marker and two for the end marker.
    int stripLen = totalStripLength(header.length + 4);

    //Fix error in NDPI jpeg header.
    int start = -1;
    // The first 0xFF 0xDB pair marks where the kept header begins; every byte before it is
    // dropped.
    for (int i = 0; i + 1 < header.length; i++) {
      boolean found = (header[i] == (byte) 0xFF) && (header[i + 1] == (byte) 0xDB);
      if (found && start == -1) {
        start = i;
        break;
      }
    }
    if (start == -1) {
      throw new IOException("NDPI JPEG header contains no quantization table marker");
    }
    // For example, a 600-byte header with the marker at index 20 gives 600 + 2 - 20 = 582 bytes.
    byte[] newHeader = new byte[header.length + 2 - start];

    // add missing byte header
    newHeader[0] = (byte) 0xFF;
    newHeader[1] = (byte) 0xD8;

    // copy the rest
    System.arraycopy(header, start, newHeader, 2, (header.length - start));

    // Restart markers run from 0xD0 to 0xD7 and then wrap back to 0xD0, so the ninth strip gets
    // 0xD0 again.
    int rst_marker = 0xD0;
    //allocate the whole new file
    byte[] jpegStream = new byte[stripLen + newHeader.length + 2];
    System.arraycopy(newHeader, 0, jpegStream, 0, newHeader.length);
    int destPos = newHeader.length;
    // Locking the shared stream keeps each seek paired with its readFully for any code that locks
    // the same stream.
    synchronized (this.stream) {

      for (int i = 0; i < byteCounts.size(); i++) {

        this.stream.seek(offsets.get(i));
        // fills as many bytes as the strip has
        this.stream.readFully(jpegStream, destPos, byteCounts.get(i).intValue());

        destPos += byteCounts.get(i);

        // The final byte of every strip, the last one included, is replaced by the current restart
        // marker.
        jpegStream[destPos - 1] = (byte) rst_marker;

        switch (rst_marker) {
          case 0xD0:
            rst_marker = 0xD1;
            break;
          case 0xD1:
            rst_marker = 0xD2;
            break;
          case 0xD2:
            rst_marker = 0xD3;
            break;
          case 0xD3:
            rst_marker = 0xD4;
            break;
          case 0xD4:
            rst_marker = 0xD5;
            break;
          case 0xD5:
            rst_marker = 0xD6;
            break;
          case 0xD6:
            rst_marker = 0xD7;
            break;
          default:
            rst_marker = 0xD0;
            break;
        }
      }
    }
    // These two bytes were reserved by the extra 2 in the allocation, so the end marker never
    // overwrites strip data.
    jpegStream[jpegStream.length - 2] = (byte) 0xFF;
    jpegStream[jpegStream.length - 1] = (byte) 0xD9;
    return jpegStream;
  }

  /**
   * Sums the strip byte counts in a long and rejects a negative count, a total that plus extra
   * would pass the array size limit, or a total longer than the stream when it reports a length.
   */
  private int totalStripLength(int extra) throws IOException {
    long total = 0;
    for (long len : byteCounts) {
      if (len < 0) {
        throw new IOException("Invalid strip byte count: " + len);
      }
      total += len;
      if (total + extra > Integer.MAX_VALUE - 8) {
        throw new IOException("Strip data too large: " + total);
      }
    }
    long available = this.stream.length();
    if (available >= 0 && total > available) {
      throw new IOException("Strip data exceeds stream length: " + total);
    }
    return (int) total;
  }

  @Override
  public byte[] getRawData() throws IOException {

    // The header is copied unchanged, so the buffer is exactly the header length plus the strip
    // total.
    int stripLen = totalStripLength(header.length);

    int rst_marker = 0xD0;
    //allocate the whole new file
    byte[] jpegStream = new byte[stripLen + header.length];
    System.arraycopy(header, 0, jpegStream, 0, header.length);
    int destPos = header.length;
    synchronized (this.stream) {

      for (int i = 0; i < byteCounts.size(); i++) {

        this.stream.seek(offsets.get(i));
        // fills as many bytes as the strip has
        this.stream.readFully(jpegStream, destPos, byteCounts.get(i).intValue());

        destPos += byteCounts.get(i);

        jpegStream[destPos - 1] = (byte) rst_marker;

        switch (rst_marker) {
          case 0xD0:
            rst_marker = 0xD1;
            break;
          case 0xD1:
            rst_marker = 0xD2;
            break;
          case 0xD2:
            rst_marker = 0xD3;
            break;
          case 0xD3:
            rst_marker = 0xD4;
            break;
          case 0xD4:
            rst_marker = 0xD5;
            break;
          case 0xD5:
            rst_marker = 0xD6;
            break;
          case 0xD6:
            rst_marker = 0xD7;
            break;
          default:
            rst_marker = 0xD0;
            break;
        }
      }
    }

    return jpegStream;
  }
}
