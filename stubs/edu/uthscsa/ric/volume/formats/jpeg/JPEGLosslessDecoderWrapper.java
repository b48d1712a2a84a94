// Stand-in for the JPEG-lossless decoder of edu.uthscsa.ric, which no registry serves: only the members that mScope calls.
package edu.uthscsa.ric.volume.formats.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for the JPEG-lossless decoder wrapper of {@code edu.uthscsa.ric.volume.formats.jpeg}: only the member
 * mScope calls. Decodes a lossless JPEG (ITU T.81 process 14: SOF3, Huffman coding, predictors 1-7, point
 * transform, restart intervals) of one grey component (8 or 16 bits) or three components of 8 bits, each sampled
 * 1x1, interleaved or in separate scans.
 */
public class JPEGLosslessDecoderWrapper {

    /**
     * Decodes the JPEG stream: TYPE_BYTE_GRAY (up to 8 bits) or TYPE_USHORT_GRAY (9-16 bits) for one component,
     * TYPE_INT_RGB for three.
     */
    public BufferedImage readImage(byte[] data) throws IOException {
        return new Decoder(data).decode();
    }

    /** One decoding pass over a JPEG stream. */
    private static final class Decoder {

        private final byte[] data;
        private int pos;
        /** Huffman tables by destination (0-3): {counts[17], values, maxCode[18], valPtr[17], minCode[17]}. */
        private final int[][][] tables = new int[4][][];
        private int precision;
        private int lines;
        private int samplesPerLine;
        private int[] componentIds;
        private int[][] samples;
        private int restartInterval;

        // bit reader state
        private int bitBuffer;
        private int bitCount;
        private boolean markerReached;

        Decoder(byte[] data) {
            this.data = data;
        }

        BufferedImage decode() throws IOException {
            if (readUShort() != 0xFFD8) {
                throw new IOException("Not a JPEG stream (no SOI marker)");
            }
            while (true) {
                int marker = nextMarker();
                if (marker == 0xFFD9) {
                    break;
                }
                int length = readUShort();
                int end = pos + length - 2;
                if (marker == 0xFFC3) {
                    readFrameHeader();
                } else if (marker == 0xFFC4) {
                    readHuffmanTables(end);
                } else if (marker == 0xFFDD) {
                    restartInterval = readUShort();
                } else if (marker == 0xFFDA) {
                    readScan(length);
                    continue; // the scan leaves pos at the next marker
                } else if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8
                    && marker != 0xFFCC) {
                    throw new IOException(String.format("Not a lossless JPEG (SOF marker %04X)", marker));
                }
                pos = end;
            }
            if (samples == null) {
                throw new IOException("JPEG stream has no lossless frame");
            }
            return toImage();
        }

        private void readFrameHeader() throws IOException {
            precision = readUByte();
            lines = readUShort();
            samplesPerLine = readUShort();
            int count = readUByte();
            if (count != 1 && count != 3) {
                throw new IOException("Lossless JPEG with " + count + " components is not decoded");
            }
            componentIds = new int[count];
            for (int i = 0; i < count; i++) {
                componentIds[i] = readUByte();
                int sampling = readUByte();
                readUByte();
                if (sampling != 0x11) {
                    throw new IOException("Lossless JPEG with subsampled components is not decoded");
                }
            }
            if (count == 3 && precision > 8) {
                throw new IOException("Lossless JPEG colour with " + precision + " bits is not decoded");
            }
            samples = new int[count][lines * samplesPerLine];
        }

        private void readHuffmanTables(int end) throws IOException {
            while (pos < end) {
                int classAndId = readUByte();
                int[] counts = new int[17];
                int total = 0;
                for (int i = 1; i <= 16; i++) {
                    counts[i] = readUByte();
                    total += counts[i];
                }
                int[] values = new int[total];
                for (int i = 0; i < total; i++) {
                    values[i] = readUByte();
                }
                // canonical codes: per length, the smallest and largest code and the index of its first value
                int[] maxCode = new int[18];
                int[] valPtr = new int[17];
                int[] minCode = new int[17];
                int code = 0;
                int k = 0;
                for (int len = 1; len <= 16; len++) {
                    valPtr[len] = k;
                    minCode[len] = code;
                    code += counts[len];
                    k += counts[len];
                    maxCode[len] = counts[len] > 0 ? code - 1 : -1;
                    code <<= 1;
                }
                maxCode[17] = Integer.MAX_VALUE;
                tables[classAndId & 0x0F] = new int[][] {counts, values, maxCode, valPtr, minCode};
            }
        }

        private void readScan(int length) throws IOException {
            if (samples == null) {
                throw new IOException("JPEG scan before the frame header");
            }
            int count = readUByte();
            int[] components = new int[count];
            int[][][] scanTables = new int[count][][];
            for (int i = 0; i < count; i++) {
                int id = readUByte();
                int tableIds = readUByte();
                components[i] = indexOfComponent(id);
                scanTables[i] = tables[tableIds >> 4];
                if (scanTables[i] == null) {
                    throw new IOException("JPEG scan uses an undefined Huffman table");
                }
            }
            int predictor = readUByte();
            readUByte(); // end of spectral selection: unused in lossless mode
            int pointTransform = readUByte() & 0x0F;
            if (predictor < 1 || predictor > 7) {
                throw new IOException("Lossless JPEG predictor " + predictor + " is not valid");
            }
            if (length != 6 + 2 * count) {
                throw new IOException("Bad JPEG scan header length " + length);
            }
            decodeScan(components, scanTables, predictor, pointTransform);
        }

        private int indexOfComponent(int id) throws IOException {
            for (int i = 0; i < componentIds.length; i++) {
                if (componentIds[i] == id) {
                    return i;
                }
            }
            throw new IOException("JPEG scan names an unknown component " + id);
        }

        private void decodeScan(int[] components, int[][][] scanTables, int predictor, int pointTransform)
            throws IOException {
            bitBuffer = 0;
            bitCount = 0;
            markerReached = false;
            int mask = (1 << (precision - pointTransform)) - 1;
            int initial = 1 << (precision - pointTransform - 1);
            int width = samplesPerLine;
            int mcu = 0;
            int intervalStartRow = 0;
            boolean intervalStart = true;
            for (int y = 0; y < lines; y++) {
                for (int x = 0; x < width; x++) {
                    if (restartInterval > 0 && mcu > 0 && mcu % restartInterval == 0) {
                        readRestartMarker();
                        intervalStart = true;
                        intervalStartRow = y;
                    }
                    for (int c = 0; c < components.length; c++) {
                        int[] plane = samples[components[c]];
                        int i = y * width + x;
                        int prediction;
                        if (intervalStart) {
                            prediction = initial;
                        } else if (y == intervalStartRow) {
                            prediction = plane[i - 1];
                        } else if (x == 0) {
                            prediction = plane[i - width];
                        } else {
                            int ra = plane[i - 1];
                            int rb = plane[i - width];
                            int rc = plane[i - width - 1];
                            switch (predictor) {
                                case 1: prediction = ra; break;
                                case 2: prediction = rb; break;
                                case 3: prediction = rc; break;
                                case 4: prediction = ra + rb - rc; break;
                                case 5: prediction = ra + ((rb - rc) >> 1); break;
                                case 6: prediction = rb + ((ra - rc) >> 1); break;
                                default: prediction = (ra + rb) >> 1; break;
                            }
                        }
                        plane[i] = (prediction + decodeDifference(scanTables[c])) & mask;
                    }
                    intervalStart = false;
                    mcu++;
                }
            }
            if (pointTransform > 0) {
                for (int component : components) {
                    int[] plane = samples[component];
                    for (int i = 0; i < plane.length; i++) {
                        plane[i] <<= pointTransform;
                    }
                }
            }
            // leave pos at the next marker
            while (pos + 1 < data.length && !((data[pos] & 0xFF) == 0xFF && (data[pos + 1] & 0xFF) != 0
                && (data[pos + 1] & 0xFF) != 0xFF)) {
                pos++;
            }
        }

        private int decodeDifference(int[][] table) throws IOException {
            int size = decodeHuffman(table);
            if (size == 0) {
                return 0;
            }
            if (size == 16) {
                return 32768;
            }
            int bits = readBits(size);
            // EXTEND: values below half the range are negative
            return bits < (1 << (size - 1)) ? bits - (1 << size) + 1 : bits;
        }

        private int decodeHuffman(int[][] table) throws IOException {
            int[] maxCode = table[2];
            int[] valPtr = table[3];
            int[] minCode = table[4];
            int code = readBits(1);
            int len = 1;
            while (code > maxCode[len]) {
                code = (code << 1) | readBits(1);
                len++;
                if (len > 16) {
                    throw new IOException("Bad Huffman code in the JPEG data");
                }
            }
            return table[1][valPtr[len] + code - minCode[len]];
        }

        private int readBits(int n) throws IOException {
            while (bitCount < n) {
                int b = 0;
                if (!markerReached && pos < data.length) {
                    b = data[pos] & 0xFF;
                    if (b == 0xFF) {
                        int next = pos + 1 < data.length ? data[pos + 1] & 0xFF : 0xD9;
                        if (next == 0) {
                            pos += 2; // stuffed zero byte
                        } else {
                            markerReached = true; // a marker: feed zeros, leave pos on it
                            b = 0;
                        }
                    } else {
                        pos++;
                    }
                }
                bitBuffer = (bitBuffer << 8) | b;
                bitCount += 8;
            }
            bitCount -= n;
            return (bitBuffer >> bitCount) & ((1 << n) - 1);
        }

        private void readRestartMarker() throws IOException {
            bitBuffer = 0;
            bitCount = 0;
            markerReached = false;
            while (pos < data.length && (data[pos] & 0xFF) != 0xFF) {
                pos++;
            }
            while (pos < data.length && (data[pos] & 0xFF) == 0xFF) {
                pos++;
            }
            if (pos >= data.length || (data[pos] & 0xFF) < 0xD0 || (data[pos] & 0xFF) > 0xD7) {
                throw new IOException("Missing restart marker in the JPEG data");
            }
            pos++;
        }

        private BufferedImage toImage() {
            BufferedImage image;
            int pixels = lines * samplesPerLine;
            if (samples.length == 3) {
                image = new BufferedImage(samplesPerLine, lines, BufferedImage.TYPE_INT_RGB);
                int[] rgb = new int[pixels];
                for (int i = 0; i < pixels; i++) {
                    rgb[i] = (samples[0][i] << 16) | (samples[1][i] << 8) | samples[2][i];
                }
                image.setRGB(0, 0, samplesPerLine, lines, rgb, 0, samplesPerLine);
            } else if (precision <= 8) {
                image = new BufferedImage(samplesPerLine, lines, BufferedImage.TYPE_BYTE_GRAY);
                byte[] grey = new byte[pixels];
                for (int i = 0; i < pixels; i++) {
                    grey[i] = (byte) samples[0][i];
                }
                image.getRaster().setDataElements(0, 0, samplesPerLine, lines, grey);
            } else {
                image = new BufferedImage(samplesPerLine, lines, BufferedImage.TYPE_USHORT_GRAY);
                short[] grey = new short[pixels];
                for (int i = 0; i < pixels; i++) {
                    grey[i] = (short) samples[0][i];
                }
                image.getRaster().setDataElements(0, 0, samplesPerLine, lines, grey);
            }
            return image;
        }

        /** Skips fill bytes to the next marker and returns it. */
        private int nextMarker() throws IOException {
            while (pos < data.length && (data[pos] & 0xFF) != 0xFF) {
                pos++;
            }
            while (pos + 1 < data.length && (data[pos + 1] & 0xFF) == 0xFF) {
                pos++;
            }
            if (pos + 1 >= data.length) {
                throw new IOException("JPEG stream ends before the EOI marker");
            }
            int marker = ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
            pos += 2;
            return marker;
        }

        private int readUByte() throws IOException {
            if (pos >= data.length) {
                throw new IOException("JPEG stream ends inside a marker segment");
            }
            return data[pos++] & 0xFF;
        }

        private int readUShort() throws IOException {
            return (readUByte() << 8) | readUByte();
        }
    }
}
