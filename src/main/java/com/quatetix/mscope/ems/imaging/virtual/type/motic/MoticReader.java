package com.quatetix.mscope.ems.imaging.virtual.type.motic;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Reads a Motic slide (.mds): a compound document file (Microsoft CFB) whose root holds the XML streams
 * "Property" (objective and scale) and "SlideDescription" (the image matrix), and one storage per pyramid layer,
 * named by the layer's scale ("0.250000"), holding one JPEG stream per tile, named "column_row".
 * The XML streams are handed to a {@link DocumentHandler} first, then every tile to a {@link TileListener}.
 */
final class MoticReader {

    private static final Logger LOG = Logger.getLogger(MoticReader.class);

    private static final Pattern TILE_NAME = Pattern.compile("(\\d+)_(\\d+)");
    private static final Pattern LAYER_NAME = Pattern.compile("\\d+(\\.\\d+)?");

    private MoticReader() {
    }

    /** The XML descriptions stored in a Motic file, by stream name. */
    enum InfoFile {
        PROPERTY("Property"), SLIDE_DESCRIPTION("SlideDescription");

        private final String streamName;

        InfoFile(String streamName) {
            this.streamName = streamName;
        }

        static InfoFile forStream(String name) {
            for (InfoFile f : values()) {
                if (f.streamName.equalsIgnoreCase(name)) {
                    return f;
                }
            }
            return null;
        }
    }

    /** Receives the parsed XML descriptions of the file at {@code path}. */
    abstract static class DocumentHandler {

        private final String path;

        DocumentHandler(String path) {
            this.path = path;
        }

        abstract void handle(InfoFile infoFile, Document doc);
    }

    /** Receives the encoded tiles: {@code key} is the name of the layer (its scale). */
    interface TileListener {

        void onTile(String key, int column, int row, byte[] buffer);
    }

    static void read(File file, DocumentHandler handler, TileListener listener) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            CompoundFile cfb = new CompoundFile(in);
            List<DirEntry> layers = new ArrayList<DirEntry>();
            for (DirEntry entry : cfb.children(cfb.root())) {
                InfoFile info = entry.isStream() ? InfoFile.forStream(entry.name) : null;
                if (info != null) {
                    Document doc;
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                        factory.setXIncludeAware(false);
                        factory.setExpandEntityReferences(false);
                        doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(cfb.read(entry)));
                    } catch (Exception e) {
                        LOG.warn("Cannot parse " + entry.name + " of Motic file " + handler.path, e);
                        continue;
                    }
                    handler.handle(info, doc);
                } else if (!entry.isStream() && LAYER_NAME.matcher(entry.name).matches()) {
                    layers.add(entry);
                }
            }
            for (DirEntry layer : layers) {
                for (DirEntry tile : cfb.children(layer)) {
                    Matcher m = TILE_NAME.matcher(tile.name);
                    if (tile.isStream() && m.matches()) {
                        listener.onTile(layer.name, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                                cfb.read(tile));
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /** One entry of the directory of a compound file. */
    private static final class DirEntry {
        String name;
        int type;
        int left;
        int right;
        int child;
        long start;
        long size;

        boolean isStream() {
            return type == 2;
        }
    }

    /** A minimal reader of the Microsoft Compound File Binary format (MS-CFB), versions 3 and 4. */
    private static final class CompoundFile {
        private static final long SIGNATURE = 0xE11AB1A1E011CFD0L;
        private static final int END_OF_CHAIN = 0xFFFFFFFE;
        private static final int NO_STREAM = 0xFFFFFFFF;

        private final RandomAccessFile in;
        private final int sectorSize;
        private final int miniSectorSize;
        private final long miniCutoff;
        private final int[] fat;
        private final int[] miniFat;
        private final List<DirEntry> entries = new ArrayList<DirEntry>();
        private byte[] miniStream;

        CompoundFile(RandomAccessFile in) throws IOException {
            this.in = in;
            ByteBuffer h = readAt(0, 512);
            if (h.getLong(0) != SIGNATURE) {
                throw new IOException("Not a Motic slide: no compound file signature");
            }
            sectorSize = 1 << (h.getShort(0x1E) & 0xFFFF);
            miniSectorSize = 1 << (h.getShort(0x20) & 0xFFFF);
            int fatSectors = h.getInt(0x2C);
            int firstDirSector = h.getInt(0x30);
            miniCutoff = h.getInt(0x38) & 0xFFFFFFFFL;
            int firstMiniFatSector = h.getInt(0x3C);
            int difatSector = h.getInt(0x44);

            // the FAT sectors: 109 in the header, the rest in the DIFAT chain
            List<Integer> fatSectorList = new ArrayList<Integer>();
            for (int i = 0; i < 109 && fatSectorList.size() < fatSectors; i++) {
                fatSectorList.add(h.getInt(0x4C + 4 * i));
            }
            int perSector = sectorSize / 4;
            while (fatSectorList.size() < fatSectors && difatSector != END_OF_CHAIN && difatSector != NO_STREAM) {
                ByteBuffer d = readAt(offsetOf(difatSector), sectorSize);
                for (int i = 0; i < perSector - 1 && fatSectorList.size() < fatSectors; i++) {
                    fatSectorList.add(d.getInt(4 * i));
                }
                difatSector = d.getInt(sectorSize - 4);
            }
            fat = new int[fatSectorList.size() * perSector];
            for (int s = 0; s < fatSectorList.size(); s++) {
                ByteBuffer b = readAt(offsetOf(fatSectorList.get(s)), sectorSize);
                for (int i = 0; i < perSector; i++) {
                    fat[s * perSector + i] = b.getInt(4 * i);
                }
            }
            byte[] mf = readChain(firstMiniFatSector, -1);
            ByteBuffer mfb = ByteBuffer.wrap(mf).order(ByteOrder.LITTLE_ENDIAN);
            miniFat = new int[mf.length / 4];
            for (int i = 0; i < miniFat.length; i++) {
                miniFat[i] = mfb.getInt(4 * i);
            }
            ByteBuffer dir = ByteBuffer.wrap(readChain(firstDirSector, -1)).order(ByteOrder.LITTLE_ENDIAN);
            for (int pos = 0; pos + 128 <= dir.capacity(); pos += 128) {
                DirEntry e = new DirEntry();
                int nameLength = dir.getShort(pos + 0x40) & 0xFFFF;
                int chars = Math.max(0, Math.min(nameLength, 64) / 2 - 1);
                byte[] name = new byte[chars * 2];
                dir.position(pos);
                dir.get(name);
                e.name = new String(name, StandardCharsets.UTF_16LE);
                e.type = dir.get(pos + 0x42);
                e.left = dir.getInt(pos + 0x44);
                e.right = dir.getInt(pos + 0x48);
                e.child = dir.getInt(pos + 0x4C);
                e.start = dir.getInt(pos + 0x74) & 0xFFFFFFFFL;
                e.size = dir.getLong(pos + 0x78);
                if (sectorSize == 512) {
                    e.size &= 0xFFFFFFFFL; // version 3: the high half is not defined
                }
                entries.add(e);
            }
            if (entries.isEmpty() || entries.get(0).type != 5) {
                throw new IOException("Compound file has no root entry");
            }
        }

        DirEntry root() {
            return entries.get(0);
        }

        /** The entries directly below a storage (or the root), in directory order. */
        List<DirEntry> children(DirEntry storage) {
            List<DirEntry> result = new ArrayList<DirEntry>();
            collect(storage.child, result, 0);
            return result;
        }

        private void collect(int id, List<DirEntry> result, int depth) {
            if (id < 0 || id >= entries.size() || depth > entries.size()) {
                return;
            }
            DirEntry e = entries.get(id);
            collect(e.left, result, depth + 1);
            result.add(e);
            collect(e.right, result, depth + 1);
        }

        /** The contents of a stream. */
        byte[] read(DirEntry entry) throws IOException {
            if (entry.size < miniCutoff) {
                if (miniStream == null) {
                    miniStream = readChain((int) root().start, root().size);
                }
                byte[] out = new byte[(int) entry.size];
                int sector = (int) entry.start;
                for (int pos = 0; pos < out.length; pos += miniSectorSize) {
                    if (sector < 0 || sector >= miniFat.length) {
                        throw new IOException("Broken mini sector chain in stream " + entry.name);
                    }
                    System.arraycopy(miniStream, sector * miniSectorSize, out, pos,
                            Math.min(miniSectorSize, out.length - pos));
                    sector = miniFat[sector];
                }
                return out;
            }
            return readChain((int) entry.start, entry.size);
        }

        /** Follows a FAT chain; size -1 reads it to its end. */
        private byte[] readChain(int sector, long size) throws IOException {
            if (sector == END_OF_CHAIN || sector == NO_STREAM) {
                return new byte[0];
            }
            List<Integer> chain = new ArrayList<Integer>();
            while (sector != END_OF_CHAIN) {
                if (sector < 0 || sector >= fat.length || chain.size() > fat.length) {
                    throw new IOException("Broken sector chain in compound file");
                }
                chain.add(sector);
                sector = fat[sector];
            }
            long length = size < 0 ? (long) chain.size() * sectorSize : size;
            if (length > (long) chain.size() * sectorSize || length > Integer.MAX_VALUE) {
                throw new IOException("Stream of " + length + " bytes does not fit its sector chain");
            }
            byte[] out = new byte[(int) length];
            for (int i = 0; i < chain.size() && (long) i * sectorSize < length; i++) {
                int n = (int) Math.min(sectorSize, length - (long) i * sectorSize);
                in.seek(offsetOf(chain.get(i)));
                in.readFully(out, i * sectorSize, n);
            }
            return out;
        }

        private long offsetOf(int sector) {
            return (sector + 1L) * sectorSize;
        }

        private ByteBuffer readAt(long offset, int length) throws IOException {
            byte[] b = new byte[length];
            in.seek(offset);
            in.readFully(b);
            return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        }
    }
}
