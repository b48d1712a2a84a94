package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.ems.imaging.virtual.type.vsi.VsiSource;
import com.sun.media.jai.codec.FileSeekableStream;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VsiParserTest {

    @Test
    void readsOneByteArrayElementsOneByteEach(@TempDir Path dir) throws Exception {
        ByteBuffer bytes = ByteBuffer.allocate(51).order(ByteOrder.LITTLE_ENDIAN);
        bytes.position(8);
        bytes.putShort((short) 24).putShort((short) 21321).putInt(0).putLong(24).putInt(1); // volume, one field
        bytes.position(32);
        bytes.putInt(0x20000002).putInt(7).putInt(0).putInt(3); // array of unsigned bytes, 3 bytes long
        bytes.put((byte) 1).put((byte) 200).put((byte) 3);
        File file = Files.write(dir.resolve("a.vsi"), bytes.array()).toFile();

        FileSeekableStream stream = new FileSeekableStream(file);
        try {
            TaggedVolumeIndex index = new VsiParser(stream, new VsiSource[0]).parse();
            TagValueList expected = new TagValueList();
            expected.add(new LongValue(1));
            expected.add(new LongValue(200));
            expected.add(new LongValue(3));
            assertEquals(expected, index.getTiles(0, -1)[0].getTag(7).getContent());
        } finally {
            stream.close();
        }
    }
}
