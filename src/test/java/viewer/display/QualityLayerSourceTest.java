package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QualityLayerSourceTest {

    @Test
    void eachQualityHasItsOwnLayers(@TempDir Path dir) throws Exception {
        Path root = dir.resolve("a.mscopedir");
        Files.createDirectories(root.resolve("quality_1_0").resolve("layer_0"));
        Files.createDirectories(root.resolve("quality_1_0").resolve("layer_1"));
        Files.createDirectories(root.resolve("quality_0_5").resolve("layer_0"));
        QualityLayerSource source = new QualityLayerSource(root.toFile());

        assertEquals(Arrays.asList(1, 0), new ArrayList<Integer>(source.getLayerIndices(1.0f)));
        assertEquals(Arrays.asList(0), new ArrayList<Integer>(source.getLayerIndices(0.5f)));
    }
}
