package com.quatetix.mscope.ems.imaging.virtual.type.dicom;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.io.DicomInputStream;

/**
 * Utility methods for decoding, inspecting, and re-encoding DICOM (.dcm) files.
 */
public final class DicomImageUtils {

  private static final Logger LOG = Logger.getLogger(DicomImageUtils.class);

  private DicomImageUtils() {
  }

  /**
   * Decodes the first encapsulated JPEG Lossless frame of a DICOM file into a
   * BufferedImage, inverting MONOCHROME1 pixel data. Returns null if the file does
   * not contain encapsulated fragments or if the JPEG Lossless decoder rejects the
   * payload.
   */
  public static BufferedImage readJpegLossless(File file) throws IOException {
    return readJpegLossless(file, null);
  }

  public static BufferedImage readJpegLossless(File file, javax.imageio.IIOException primaryException)
      throws IOException {
    try (DicomInputStream din = new DicomInputStream(file)) {
      DicomObject fmi = din.readFileMetaInformation();
      final String tsuid = fmi != null ? fmi.getString(Tag.TransferSyntaxUID) : "unknown";

      DicomObject ds = din.readDicomObject();
      org.dcm4che2.data.DicomElement pixData = ds.get(Tag.PixelData);
      if (pixData == null || !pixData.hasItems() || pixData.countItems() < 2) {
        LOG.debug("JPEG Lossless fallback skipped (tsuid=" + tsuid
            + ", no encapsulated fragments): " + file);
        return null;
      }
      byte[] frameBytes = pixData.getFragment(1);

      BufferedImage result;
      try {
        result = new edu.uthscsa.ric.volume.formats.jpeg.JPEGLosslessDecoderWrapper()
                                            .readImage(frameBytes);
      } catch (Exception ex) {
        LOG.debug("JPEG Lossless decoder rejected payload (tsuid=" + tsuid + ") for "
                                   + file + ": " + ex.getMessage());
        return null;
      }

      // MONOCHROME1 stores inverted grey values, so flip the pixels.
      String photometric = ds.getString(org.dcm4che2.data.Tag.PhotometricInterpretation);
      if ("MONOCHROME1".equals(photometric)) {
        invertPixels(result, (1 << ds.getInt(Tag.BitsStored, 16)) - 1);
      }
      LOG.debug("Decoded JPEG Lossless DICOM (tsuid=" + tsuid + ") via fallback: " + file);
      return result;
    }
  }

  /**
   * Reads the window level/width &amp; rescale parameters from the header without
   * reading the pixel data: parsing stops at {@link org.dcm4che2.data.Tag#PixelData}.
   * Returns null if the window center or width is absent or the width is not positive.
   */
  public static WindowLevel readWindowLevel(File file) throws IOException {
    try (DicomInputStream din = new DicomInputStream(file)) {
      din.setHandler(new org.dcm4che2.io.StopTagInputHandler(Tag.PixelData));
      DicomObject ds = din.readDicomObject();
      return WindowLevel.fromDicom(ds);
    }
  }

  /**
   * The DICOM windowing parameters — enough to post linear rescaling
   * onto an arbitrary decoded BufferedImage without re-parsing the header.
   */
  public static final class WindowLevel {
    final double center;
    final double width;
    final double slope;
    final double intercept;

    WindowLevel(double center, double width, double slope, double intercept) {
      this.center = center;
      this.width = width;
      this.slope = slope;
      this.intercept = intercept;
    }

    static WindowLevel fromDicom(DicomObject ds) {
      if (!ds.contains(Tag.WindowCenter) || !ds.contains(Tag.WindowWidth)) {
        return null;
      }
      double center = ds.getDouble(Tag.WindowCenter);
      double width = ds.getDouble(Tag.WindowWidth);
      if (width <= 0) {
        return null;
      }
      double slope = ds.contains(Tag.RescaleSlope) ? ds.getDouble(Tag.RescaleSlope) : 1.0;
      double intercept = ds.contains(Tag.RescaleIntercept) ? ds.getDouble(Tag.RescaleIntercept) : 0.0;
      if (slope == 0) {
        slope = 1.0;
      }
      return new WindowLevel(center, width, slope, intercept);
    }
  }

  /**
   * Encodes a BufferedImage as a JPEG byte array using the JRE's ImageIO writer.
   * 16-bit grey inputs are windowed to 8-bit. If {@code windowLevel} is non-null,
   * it applies linear windowing mapping [center - width/2, center + width/2] onto
   * [0, 255] (with rescale slope and intercept applied to recover the stored values).
   * Without a windowLevel, it falls back to simple min/max normalisation.
   * Images that are not 8-bit grey, BGR or RGB are redrawn as RGB.
   */
  public static byte[] encodeJpeg(java.awt.image.BufferedImage src, float quality,
                                  WindowLevel windowLevel) throws IOException {
    java.awt.image.BufferedImage toWrite = convertForJpeg(src, windowLevel);

    java.util.Iterator<javax.imageio.ImageWriter> writers = javax.imageio.ImageIO.getImageWritersByFormatName("jpeg");
    if (!writers.hasNext()) {
      throw new IOException("No JPEG ImageWriter available");
    }
    javax.imageio.ImageWriter writer = writers.next();
    try {
      try (java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
           javax.imageio.stream.ImageOutputStream ios = javax.imageio.ImageIO.createImageOutputStream(baos)) {
        writer.setOutput(ios);
        javax.imageio.plugins.jpeg.JPEGImageWriteParam jpgParam =
            new javax.imageio.plugins.jpeg.JPEGImageWriteParam(null);
        jpgParam.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
        jpgParam.setCompressionQuality(quality);
        writer.write(null, new javax.imageio.IIOImage(toWrite, null, null), jpgParam);
        ios.flush();
        return baos.toByteArray();
      }
    } finally {
      writer.dispose();
    }
  }

  private static java.awt.image.BufferedImage convertForJpeg(java.awt.image.BufferedImage src,
                                                              WindowLevel windowLevel) {
    int type = src.getType();
    if (type == java.awt.image.BufferedImage.TYPE_BYTE_GRAY
        || type == java.awt.image.BufferedImage.TYPE_3BYTE_BGR
        || type == java.awt.image.BufferedImage.TYPE_INT_RGB) {
      return src;
    }
    if (type == java.awt.image.BufferedImage.TYPE_USHORT_GRAY) {
      return windowToBytes(src, windowLevel);
    }
    java.awt.image.BufferedImage rgb = new java.awt.image.BufferedImage(
        src.getWidth(), src.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D g = rgb.createGraphics();
    try {
      g.drawImage(src, 0, 0, null);
    } finally {
      g.dispose();
    }
    return rgb;
  }

  /**
   * Linear windowing: maps [center - width/2, center + width/2] onto [0, 255] after
   * applying the rescale slope/intercept to recover the original stored values.
   * When no {@code windowLevel} is provided, falls back to simple min/max
   * normalisation so the image still renders.
   */
  private static java.awt.image.BufferedImage windowToBytes(java.awt.image.BufferedImage src,
                                                              WindowLevel windowLevel) {
    java.awt.image.DataBufferUShort db =
        (java.awt.image.DataBufferUShort) src.getRaster().getDataBuffer();
    short[] pixels = db.getData();

    int applyMin;
    int applyMax;
    if (windowLevel != null) {
      // DICOM windowing: PV = SV * slope + intercept. Ask for [applyMin, applyMax]
      // such that mapping [center - width/2, center + width/2] to [0, 255] equals
      // windowing the stored values.
      double windowLow = windowLevel.center - windowLevel.width / 2.0;
      double windowHigh = windowLevel.center + windowLevel.width / 2.0;
      applyMin = (int) Math.round((windowLow - windowLevel.intercept) / windowLevel.slope);
      applyMax = (int) Math.round((windowHigh - windowLevel.intercept) / windowLevel.slope);
    } else {
      applyMin = 0xFFFF;
      applyMax = 0;
      for (int i = 0; i < pixels.length; i++) {
        int v = pixels[i] & 0xFFFF;
        if (v < applyMin) {
          applyMin = v;
        }
        if (v > applyMax) {
          applyMax = v;
        }
      }
    }

    int range = Math.max(1, applyMax - applyMin);
    java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(
        src.getWidth(), src.getHeight(), java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
    byte[] outData = ((java.awt.image.DataBufferByte) out.getRaster().getDataBuffer()).getData();
    for (int i = 0; i < pixels.length; i++) {
      int v = pixels[i] & 0xFFFF;
      int scaled = ((v - applyMin) * 255) / range;
      if (scaled < 0) {
        scaled = 0;
      } else if (scaled > 255) {
        scaled = 255;
      }
      outData[i] = (byte) scaled;
    }
    return out;
  }

  /** Flips the grey values within the stored range: {@code maxValue} (all stored bits set) becomes 0. */
  private static void invertPixels(java.awt.image.BufferedImage img, int maxValue) {
    java.awt.image.DataBuffer db = img.getRaster().getDataBuffer();
    if (db instanceof java.awt.image.DataBufferUShort) {
      short[] pixels = ((java.awt.image.DataBufferUShort) db).getData();
      for (int i = 0; i < pixels.length; i++) {
        pixels[i] ^= maxValue;
      }
    } else if (db instanceof java.awt.image.DataBufferByte) {
      byte[] pixels = ((java.awt.image.DataBufferByte) db).getData();
      for (int i = 0; i < pixels.length; i++) {
        pixels[i] ^= 0xFF;
      }
    }
  }
}
