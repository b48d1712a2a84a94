package viewer.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxySettingsStoreTest {

    @Test
    void savedSettingsLoadAgainFromTheUsersConfigFile(@TempDir Path home) {
        String realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            assertEquals(new ProxySettings(), ProxySettingsStore.loadSettings());

            ProxySettings settings = new ProxySettings();
            settings.setHttpProxyAddress(" Proxy.Example.org ");
            settings.setHttpProxyPort("3128");
            ProxySettingsStore.saveSettings(settings);

            assertTrue(new File(ProxySettingsStore.getConfigPath()).isFile());
            ProxySettings loaded = ProxySettingsStore.loadSettings();
            assertEquals(settings, loaded);
            assertEquals("proxy.example.org", loaded.getHttpProxyAddress());
        } finally {
            System.setProperty("user.home", realHome);
        }
    }
}
