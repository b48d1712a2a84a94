/*
 * Walks the tag tree of a VSI file from a seekable stream and records each volume it finds in a
 * TaggedVolumeIndex. parse starts at the root volume at byte 8. readVolume checks the header and
 * follows the chain of fields through their next offsets, and readField reads each field header.
 * Based on the field's tag bits, readField either recurses into a nested volume, matches a tile
 * entry, or decodes a scalar or array value. All reads share one stream position, so each step
 * seeks before reading and a recursion leaves the position wherever its last read ended.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiSource;
import com.sun.media.jai.codec.SeekableStream;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.apache.log4j.Logger;

/**
 * Parser for Olympus VSI image files: Parses the structure informations in the file and returns the index of the
 * volumes read.
 */
public class VsiParser {

    private final static Logger logger = Logger.getLogger(VsiParser.class);

    private final SeekableStream stream;
    /**
     * Tile locations known in advance; type-10 nonstandard fields are matched against their
     * positions.
     */
    private final VsiSource[] tileEntries;

    public VsiParser(final SeekableStream stream, final VsiSource[] tileEntries) {
        this.stream = stream;
        this.tileEntries = tileEntries;
    }

    public TaggedVolumeIndex parse() throws IOException, MScopeException {
        final TaggedVolumeIndex volumeIndex = new TaggedVolumeIndex();
        // A volume is added only after its children are read, so the index gets nested volumes
        // before their parents and the root last.
        volumeIndex.addTile(readVolume(volumeIndex, 8L));
        return volumeIndex;
    }

    private TaggedVolume readVolume(final TaggedVolumeIndex volumeIndex, final long offset) throws IOException, MScopeException {
        // Reads, little-endian, a 2-byte header length, a 2-byte identifier, a 4-byte volume
        // length, an 8-byte first-field offset and a 4-byte field count.
        stream.seek(offset);
        final short headerLength;
        final short identifier;
        final int volumeLength;
        final long tagOffset;
        final int tagCount;
        try {
            headerLength = stream.readShortLE();
            identifier = stream.readShortLE();
            volumeLength = stream.readIntLE();
            tagOffset = stream.readLongLE();
            tagCount = stream.readIntLE();
        }
        catch (EOFException e) {
            // A truncated header is reported as an MScopeException without the original exception
            // attached.
            throw new MScopeException("Reached end of file while reading volume at position " + offset);
        }

        // check for valid volume header
        if (headerLength != 24 || identifier != 21321) {
            // Only a header length of 24 with the expected identifier is accepted as a volume.
            throw new MScopeException("Input does not contain a valid VSI volume at position " + offset);
        }

        // read all the tags; tag offsets are relative to the volume start
        final TaggedVolume volume = new TaggedVolume(offset, volumeLength, tagOffset, tagCount);
        // Fields form a linked list: each field's next offset leads to the following field, and 0
        // ends the chain. Offsets are relative to the volume start, e.g. a volume at 8 with
        // first-field offset 24 reads its first field at 32.
        long currentOffset = tagOffset;
        for (int i = 0; i < tagCount; i++) {
            // A zero offset before tagCount fields have been read means the chain ended early.
            if (currentOffset == 0) {
                throw new MScopeException("Volume at position " + offset + " has less children than specified; expected " +
                        tagCount + ", got " + i);
            }
            final VsiField field = readField(volumeIndex, volume, offset + currentOffset);
            volume.addTag(field);
            currentOffset = field.getNextOffset();
        }
        // After tagCount fields the chain must end with 0; otherwise the volume holds more fields
        // than its header declares.
        if (currentOffset != 0) {
            throw new MScopeException("Volume at position " + offset +
                    " has more children than specified, only expected " + tagCount);
        }

        return volume;
    }

    private VsiField readField(final TaggedVolumeIndex volumeIndex, final TaggedVolume parentVolume, final long offset)
            throws IOException, MScopeException {
        stream.seek(offset);
        final long tag;
        final long count;
        final long nextTag;
        final long length;
        try {
            // The field header is four unsigned 32-bit little-endian words: tag, count, next-field
            // offset and data length.
            tag = stream.readUnsignedIntLE();
            count = stream.readUnsignedIntLE();
            nextTag = stream.readUnsignedIntLE();
            length = stream.readUnsignedIntLE();
        }
        catch (EOFException e) {
            throw new MScopeException("Reached end of file while reading field header at position " + offset);
        }

        final VsiField field = new VsiField(offset, tag, count, nextTag, length);
        field.setParent(parentVolume);

        // optional additional tag...
        if ((tag & 0x8000000L) != 0) {
            try {
                field.setSecondTag(stream.readIntLE());
            }
            catch (EOFException e) {
                throw new MScopeException("Reached end of file while reading field's 2nd tag at position " + offset);
            }
        }

        final TagNode value;
        // The value starts right after the header, and after the second tag when one is present.
        final long valueLocation = stream.getFilePointer();
        // nested volumes...
        if ((tag & ~0x7fffffffL) != 0) {
            value = readNestedVolume(volumeIndex, field, valueLocation);
        }
        // non-standard content types
        else if ((tag & 0x10000000L) != 0) {
            value = readNonstandardContent(field, valueLocation);
        }
        // standard data
        else {
            // Standard values are read from the current position, which equals valueLocation.
            value = readValue(field);
        }
        field.setContent(value);

        return field;
    }

    private VolumeValue readNestedVolume(final TaggedVolumeIndex volumeIndex, final VsiField field, final long offset)
            throws IOException, MScopeException {
        // The nested volume starts at the value location, so its own field offsets are relative to
        // that position.
        final TaggedVolume value = readVolume(volumeIndex, offset);
        value.setParentTag(field);

        // The volume is added to the index only after its whole subtree has been read.
        volumeIndex.addTile(value);

        return new VolumeValue(value);
    }

    private ByteRange readNonstandardContent(final VsiField field, final long offset) {
        final VsiExtent value;

        final long firstOffset = offset;
        // The search below treats both ends of this range as included.
        final long lastOffset = firstOffset + field.getLength();

        // Only type 10 is handled; every other type produces null content.
        switch (field.getType()) {
            case 10: {
                value = null;

                // locate the tile entry whose data lies within this field
                for (VsiSource tile : tileEntries) {
                    // Returns the first tile entry whose position falls inside the field's range.
                    // When none matches, the method returns null.
                    if (tile.getPosition() >= firstOffset &&
                        tile.getPosition() <= lastOffset) {
                        return new VsiExtent(offset, field.getLength(), tile);
                    }
                }

                break;
            }
            default: {
                value = null;
                if (logger.isDebugEnabled()) {
                    logger.debug("Unknown nonstandard content tag " + field.getCount());
                }
            }
        }

        return value;
    }

    private TagValue readValue(final VsiField field) throws IOException, MScopeException {
        final TagValue value;

        // array type
        if ((field.getFlags() & 0x40000000) == 0 &&
                (field.getFlags() & 0x20000000) != 0) {
            value = readArray(field.getType(), field.getLength());
        }
        else {
            // step back 4 bytes before reading the value
            if ((field.getFlags() & 0x40000000) != 0) {
                stream.seek(stream.getFilePointer() - 4);
            }
            value = readScalar(field.getType(), field.getLength());
        }

        return value;
    }

    private TagValue readArray(final int type, final long length)
            throws IOException, MScopeException {

        final TagValueList values = new TagValueList();

        // need to know size of a single element
        final int elementLength;
        // Element size by type: 1 byte for types 1 and 2, 2 bytes for 3 and 4, 4 bytes for 5, 6
        // and 14, and 16 bytes for 259.
        switch (type) {
            case 1:
            case 2: {
                elementLength = 1;
                break;
            }
            case 3:
            case 4: {
                elementLength = 2;
                break;
            }
            case 5:
            case 6:
            case 14: {
                elementLength = 4;
                break;
            }
            case 259: {
                elementLength = 16;
                break;
            }
            default: {
                throw new MScopeException("Element length not defined for type " + type);
            }
        }

        // shouldn't happen
        if (length % elementLength != 0) {
            throw new MScopeException("Array length is not a multiple of element length");
        }
        final long elementCount = length / elementLength;

        // loop through all elements
        for (long i = 0; i < elementCount; i++) {
            try {
                final TagValue value = readScalar(type, elementLength);
                values.add(value);
            }
            catch (MScopeException e) {
                logger.info("Could only read " + i + " of " + elementCount + " arry elements");
                break;
            }
        }

        return values;
    }

    private TagValue readScalar(final int type, final long length)
            throws IOException, MScopeException {

        final TagValue value;

        try {
            switch (type) {
                case 1:
                case 2: {
                    // Type 1 is a signed byte and type 2 an unsigned byte. All integer types are
                    // widened into a LongValue.
                    final int byteValue = type == 1 ? stream.readByte() : stream.readUnsignedByte();
                    value = new LongValue(byteValue);
                    break;
                }
                case 3: {
                    final short shortValue = stream.readShortLE();
                    value = new LongValue(shortValue);
                    break;
                }
                case 4: {
                    final int intValue = stream.readUnsignedShortLE();
                    value = new LongValue(intValue);
                    break;
                }
                case 5:
                case 14: {
                    final int intValue = stream.readIntLE();
                    value = new LongValue(intValue);
                    break;
                }
                case 6: {
                    // The unsigned 32-bit value is kept in a long so that values above 2^31-1 stay
                    // positive.
                    final long longValue = stream.readUnsignedIntLE();
                    value = new LongValue(longValue);
                    break;
                }
                case 7:
                case 8: {
                    final long longValue = stream.readLongLE();
                    value = new LongValue(longValue);
                    break;
                }
                case 9: {
                    final float floatValue = stream.readFloatLE();
                    value = new DoubleValue(floatValue);
                    break;
                }
                case 10: {
                    final double doubleValue = stream.readDoubleLE();
                    value = new DoubleValue(doubleValue);
                    break;
                }
                case 12: {
                    final int byteValue = stream.readByte();
                    value = new BooleanValue(byteValue != 0);
                    break;
                }
                case 13:
                case 8192: {
                    // Types 13 and 8192 are UTF-16LE strings. Because malformed or unmappable
                    // input is set to REPORT, decode throws CharacterCodingException instead of
                    // substituting characters.
                    final CharsetDecoder utf16LeDecoder = Charset.forName("UTF-16LE").newDecoder();
                    utf16LeDecoder.onMalformedInput(CodingErrorAction.REPORT);
                    utf16LeDecoder.onUnmappableCharacter(CodingErrorAction.REPORT);

                    // The length must fit in an int to size the byte array.
                    if (length > Integer.MAX_VALUE) {
                        throw new MScopeException("VSI Image contains a field too large for reading");
                    }
                    final byte[] bytes = new byte[(int) length];
                    final int read = stream.read(bytes);
                    // A short read is only logged; the unread tail of the array stays zero and is
                    // decoded with the rest.
                    if (read != length) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Only read " + read + " bytes when " + length + " bytes where expected for UTF string");
                        }
                    }

                    final ByteBuffer bb = ByteBuffer.wrap(bytes);
                    value = new StringValue(utf16LeDecoder.decode(bb).toString());
                    break;
                }
                case 259: {
                    // Four little-endian ints: origin x, origin y, width and height. A non-zero
                    // origin makes the RectangleTagValue constructor throw.
                    final int originX = stream.readIntLE();
                    final int originY = stream.readIntLE();
                    final int dimensionX = stream.readIntLE();
                    final int dimensionY = stream.readIntLE();

                    value = new RectangleTagValue(originX, originY, dimensionX, dimensionY);
                    break;
                }
                case 260: {
                    final double pair1 = stream.readDoubleLE();
                    final double pair2 = stream.readDoubleLE();

                    value = new DoublePairValue(pair1, pair2);
                    break;
                }
                case 269:
                case 270: {
                    // both colors are the same, only that they're stored in reverse order...
                    final int red, green, blue;
                    // Three single bytes, read in RGB order for type 269 and BGR order for type
                    // 270, kept only as a text description.
                    if (type == 269) {
                        red = stream.read();
                        green = stream.read();
                        blue = stream.read();
                    } else {
                        blue = stream.read();
                        green = stream.read();
                        red = stream.read();
                    }
                    logger.debug("Color type: " + type + "; red = " + red + "green = " + green + "blue = " + blue);
                    value = new StringValue("red = " + red + "green = " + green + "blue = " + blue);
                    break;
                }
                case 256:
                case 268:
                case 8195:
                case 8199:
                case 8200: {
                    // These types are read as arrays of 4-byte signed ints spanning the field's
                    // length.
                    value = readArray(5, length);
                    break;
                }
                default: {
                    // Unknown types read nothing from the stream and produce null content.
                    value = null;
                    if (logger.isDebugEnabled()) {
                        logger.debug("Unsupported standard type " + type);
                    }
                }
            }
        }
        catch (EOFException e) {
            // End of file anywhere in a value becomes an MScopeException that carries the position
            // reached.
            throw new MScopeException("Reached end of file while reading field value at position " + stream.getFilePointer(), e);
        }

        return value;
    }
}
