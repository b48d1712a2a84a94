package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.quatetix.mscope.common.configuration.MetaData;
import com.quatetix.mscope.common.configuration.framework.FrameworkMetaData;

class PluginBaseTest {

    private static class Probe extends PluginBase {
        @Override
        public void execute(Map<String, Object> context) {
            throw new UnsupportedOperationException("not run in this test");
        }
    }

    @Test
    void settingsAreTypedAndRunParametersComeFirst() throws Exception {
        Map<String, Object> metaSettings = new HashMap<String, Object>();
        metaSettings.put("Quality", "0.6");
        metaSettings.put("Validate", "true");
        metaSettings.put("FilesToUpload", "a.svs; b.svs");
        metaSettings.put("UploadUrl", "http://meta/upload");
        Map<String, Object> overrides = new HashMap<String, Object>();
        overrides.put("UploadUrl", "http://config/upload");
        Probe plugin = new Probe();
        plugin.configure(new MetaData("upload", metaSettings), overrides);

        assertEquals(Float.valueOf(0.6f), plugin.getSettings().get("Quality", 0.8f));
        assertEquals(Boolean.TRUE, plugin.getSettings().get("Validate", Boolean.FALSE));
        assertEquals(Integer.valueOf(3), plugin.getSettings().get("Missing", 3));
        assertEquals("", plugin.getContext().getServiceUrl());

        Map<String, Object> run = new HashMap<String, Object>();
        assertEquals("http://config/upload", plugin.params.getString("UploadUrl", "x", run));
        run.put("UploadUrl", "http://run/upload");
        assertEquals("http://run/upload", plugin.params.getString("UploadUrl", "x", run));
        assertEquals(Arrays.asList("a.svs", "b.svs"), plugin.params.getIterable("FilesToUpload", run));
    }

    @Test
    void frameworkMetadataIsReadFromProperties() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("framework.name", "ingester");
        properties.setProperty("services", "UploadService, ScannerService");
        properties.setProperty("service.UploadService.class", "viewer.display.UploadService");
        properties.setProperty("service.UploadService.UploadUrl", "http://localhost:8080/mediaapi/upload");
        properties.setProperty("service.ScannerService.class", "x.Scanner");

        FrameworkMetaData metaData = MetaDataLoader.parse(properties, "test");
        assertEquals("ingester", metaData.getName());
        assertEquals("viewer.display.UploadService", metaData.getService("UploadService").getClassName());
        assertEquals("http://localhost:8080/mediaapi/upload",
            metaData.getService("UploadService").getProperties().get("UploadUrl"));

        properties.remove("service.ScannerService.class");
        assertThrows(IOException.class, () -> MetaDataLoader.parse(properties, "test"));
    }
}
