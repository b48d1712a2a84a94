package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ByteSequenceFinderTest {

    @Test
    void findsTheFirstOccurrenceAfterAPartialMatch(@TempDir Path dir) throws Exception {
        byte[] marker = {0x0D, 0x0A, 0x04};
        File file = dir.resolve("header.isyntax").toFile();
        Files.write(file.toPath(), new byte[] {'<', 0x0D, 0x0D, 0x0A, 0x0D, 0x0A, 0x04, 0x0D, 0x0A, 0x04});
        assertEquals(Long.valueOf(4), new ByteSequenceFinder().find(file, marker));

        Files.write(file.toPath(), new byte[] {0x0D, 0x0A, 0x05, 0x04});
        assertEquals(Long.valueOf(-1), new ByteSequenceFinder().find(file, marker));
    }
}
