package viewer.display;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What keeps a directory scan from ingesting a file twice or scanning a subdirectory twice: the statuses the scanner
 * reports, and the activation of the scanner nodes it adds while scanning.
 */
class ScanBookkeepingTest {

    @Test
    void reportedFilesAndDirectoriesAreNotLookedAtAgain(@TempDir Path dir) throws Exception {
        File slide = Files.createFile(dir.resolve("a.svs")).toFile();
        File incomplete = Files.createFile(dir.resolve("b.svs")).toFile();
        File sub = Files.createDirectory(dir.resolve("sub")).toFile();
        File hidden = Files.createFile(dir.resolve(".c.svs")).toFile();
        File sidecar = Files.createDirectory(dir.resolve("a.svs.mscopedir")).toFile();
        File statusFile = dir.resolve("status.properties").toFile();
        HashMap<String, Object> settings = new HashMap<String, Object>();
        settings.put("IngestStatusFile", statusFile.getPath());

        for (FileEventReporter reporter : new FileEventReporter[] {
            new ServerIngestStrategy(new ScanConfig(settings)), new LocalIngestStrategy(new ScanConfig(settings))}) {
            assertTrue(reporter.accepts(slide));
            assertFalse(reporter.accepts(hidden));
            assertFalse(reporter.accepts(sidecar));
            reporter.report(1, new String[] {slide.getAbsolutePath()});
            reporter.report(3, new String[] {incomplete.getAbsolutePath()});
            reporter.report(4, new String[] {sub.getAbsolutePath()});
            assertFalse(reporter.accepts(slide));
            assertTrue(reporter.isIgnored(slide.getAbsolutePath()));
            assertTrue(reporter.accepts(incomplete));
            assertFalse(reporter.accepts(sub));
            assertFalse(reporter.isIgnored(sub.getAbsolutePath()));
            reporter.remove(new String[] {slide.getAbsolutePath(), sub.getAbsolutePath()});
            assertTrue(reporter.accepts(slide));
            assertTrue(reporter.accepts(sub));
        }
        // the local strategy keeps the statuses across a restart
        new LocalIngestStrategy(new ScanConfig(settings)).report(1, new String[] {slide.getAbsolutePath()});
        assertFalse(new LocalIngestStrategy(new ScanConfig(settings)).accepts(slide));
    }

    @Test
    void childNodesRunAlongWithTheirParent() throws Exception {
        Node parent = new Node();
        Node early = new Node();
        parent.addChild(early);
        assertFalse(early.isActive());
        parent.initialize(Collections.emptyMap());
        assertTrue(early.isActive());
        Node found = new Node();
        parent.addChild(found);
        assertTrue(found.isActive());
        parent.stop();
        assertFalse(early.isActive());
        assertFalse(found.isActive());
    }

    private static final class Node extends ScanNode {
        @Override
        public Iterable<File> scan() {
            return Collections.emptyList();
        }
    }
}
