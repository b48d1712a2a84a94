package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ScanConfigTest {

    @Test
    void readsTypedSettingsListsAndVariables() {
        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("MinimumAgeInSeconds", " 45 ");
        settings.put("ImportServiceEnabled", "TRUE");
        settings.put("DirToScan", "${root}/in; ;/data/${missing}/x;");
        settings.put("ScanDateFormat", "yyyy");
        settings.put("Broken", "forty");
        ScanConfig config = new ScanConfig(settings);

        assertEquals(Integer.valueOf(45), config.get("MinimumAgeInSeconds", Integer.valueOf(30)));
        assertEquals(Integer.valueOf(30), config.get("Absent", Integer.valueOf(30)));
        assertEquals(Boolean.TRUE, config.get("ImportServiceEnabled", Boolean.FALSE));
        assertEquals("DefaultPluginChain", config.get("PluginChainName", "DefaultPluginChain"));
        assertThrows(NumberFormatException.class, () -> config.get("Broken", Integer.valueOf(1)));

        Map<String, String> variables = new HashMap<String, String>();
        variables.put("root", "/scan");
        List<String> dirs = new ArrayList<String>();
        for (String dir : config.getValues("DirToScan", variables)) {
            dirs.add(dir);
        }
        // unknown variables stay as they are, empty entries are dropped
        assertEquals(Arrays.asList("/scan/in", "/data/${missing}/x"), dirs);
        assertEquals("yyyy", config.get("ScanDateFormat", "yyyy-MM-dd", variables));
        assertEquals("/scan", config.get("Absent", "${root}", variables));
    }
}
