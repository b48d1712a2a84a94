package viewer.display;

import org.apache.log4j.Logger;

/**
 * Applies the proxy settings of the proxy configuration tool (see {@link ProxySettingsStore}) to the running
 * program: as the JVM's proxy system properties, which every URL connection uses. With "use system settings" the
 * JVM takes the proxies of the operating system instead.
 */
public final class ProxySettingsLoader {

    private static final Logger LOG = Logger.getLogger(ProxySettingsLoader.class);

    private ProxySettingsLoader() {
    }

    /**
     * Reads the saved proxy settings again and applies them.
     */
    public static void reload() {
        ProxySettings settings = ProxySettingsStore.loadSettings();
        LOG.info("Applying proxy settings " + settings);
        boolean system = settings.isUseSystemSettings();
        System.setProperty("java.net.useSystemProxies", Boolean.toString(system));
        apply("http.proxyHost", "http.proxyPort", system ? null : settings.getHttpProxyAddress(),
            settings.getHttpProxyPort());
        apply("https.proxyHost", "https.proxyPort", system ? null : settings.getHttpsProxyAddress(),
            settings.getHttpsProxyPort());
        apply("ftp.proxyHost", "ftp.proxyPort", system ? null : settings.getFtpProxyAddress(),
            settings.getFtpProxyPort());
        apply("socksProxyHost", "socksProxyPort", system ? null : settings.getSocksProxyAddress(),
            settings.getSocksProxyPort());
    }

    /** Sets the host and port properties, or clears them when there is no host. */
    private static void apply(String hostProperty, String portProperty, String host, String port) {
        if (host == null || host.trim().length() == 0) {
            System.clearProperty(hostProperty);
            System.clearProperty(portProperty);
            return;
        }
        System.setProperty(hostProperty, host.trim());
        if (port != null && port.trim().length() > 0) {
            System.setProperty(portProperty, port.trim());
        } else {
            System.clearProperty(portProperty);
        }
    }
}
