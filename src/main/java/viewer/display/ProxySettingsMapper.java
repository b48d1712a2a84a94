/*
 * Converts between ProxySettings and a flat Properties map under nine proxy.* keys. fromProperties
 * and toProperties use the same keys, so writing and then reading back restores every field, with
 * the setters' lowercase-and-trim normalization applied on the way in.
 */
package viewer.display;

import java.util.Properties;

/**
 * Handles conversion of user preference settings for the Proxy Configuration
 * Tool to different data objects and formats.
 */
class ProxySettingsMapper {

    public static ProxySettings fromProperties(Properties properties) {
        ProxySettings settings = new ProxySettings();
        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing key, which
        // arrives as null, or any other text gives false.
        settings.setUseSystemSettings(
                stringToBoolean(
                        properties.getProperty("proxy.use_system_settings")
                )
        );
        // Each missing key returns null, which the setter ignores, leaving the empty-string
        // default. Present values are lowercased and trimmed.
        settings.setHttpProxyAddress(
                properties.getProperty("proxy.http_proxy_address")
        );
        settings.setHttpProxyPort(
                properties.getProperty("proxy.http_proxy_port")
        );
        settings.setHttpsProxyAddress(
                properties.getProperty("proxy.https_proxy_address")
        );
        settings.setHttpsProxyPort(
                properties.getProperty("proxy.https_proxy_port")
        );
        settings.setFtpProxyAddress(
                properties.getProperty("proxy.ftp_proxy_address")
        );
        settings.setFtpProxyPort(
                properties.getProperty("proxy.ftp_proxy_port")
        );
        settings.setSocksProxyAddress(
                properties.getProperty("proxy.socks_proxy_address")
        );
        settings.setSocksProxyPort(
                properties.getProperty("proxy.socks_proxy_port")
        );
        return settings;
    }

    /**
     * Properties.setProperty rejects null values. The ProxySettings getters never return null, so
     * every value written here is a string, possibly empty.
     */
    public static Properties toProperties(ProxySettings settings) {
        Properties properties = new Properties();
        properties.setProperty("proxy.use_system_settings",
                booleanToString(settings.isUseSystemSettings()));
        properties.setProperty("proxy.http_proxy_address",
                settings.getHttpProxyAddress());
        properties.setProperty("proxy.http_proxy_port",
                settings.getHttpProxyPort());
        properties.setProperty("proxy.https_proxy_address",
                settings.getHttpsProxyAddress());
        properties.setProperty("proxy.https_proxy_port",
                settings.getHttpsProxyPort());
        properties.setProperty("proxy.ftp_proxy_address",
                settings.getFtpProxyAddress());
        properties.setProperty("proxy.ftp_proxy_port",
                settings.getFtpProxyPort());
        properties.setProperty("proxy.socks_proxy_address",
                settings.getSocksProxyAddress());
        properties.setProperty("proxy.socks_proxy_port",
                settings.getSocksProxyPort());
        return properties;
    }

    /**
     * Writes "true" or "false", the exact forms stringToBoolean reads back.
     */
    private static String booleanToString(boolean bool) {
        return Boolean.toString(bool);
    }

    private static boolean stringToBoolean(String string) {
        return Boolean.parseBoolean(string);
    }
}
