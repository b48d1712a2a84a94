package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileNameMatcherTest {

    @Test
    void findsTheMatchingFileInAFolderOrNone(@TempDir Path dir) throws Exception {
        Files.createFile(dir.resolve("notes.txt"));
        File slide = Files.createFile(dir.resolve("Slide1.NDPI")).toFile();
        Pattern ndpi = Pattern.compile("\\.ndpi$");

        FileMatch match = FileNameMatcher.INSTANCE.findMatch(dir.toFile(), ndpi, "ndpi");
        assertTrue(match.isMatched());
        assertEquals(slide, match.getMatchedFile());

        FileMatch none = FileNameMatcher.INSTANCE.findMatch(dir.toFile(), Pattern.compile("\\.svs$"), "svs");
        assertFalse(none.isMatched());
        assertFalse(none.isValid());
    }
}
