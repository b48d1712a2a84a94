package viewer.display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Writes & reads the Proxy Configuration Tool's user preferences to/from a
 * config file located in a user or platform-specific directory.
 */
public class ProxySettingsStore {

    private static final Logger logger = Logger.getLogger(ProxySettingsStore.class);
    private static final String configDirectory = "Northpass Labs"
            + File.separator + "Northpass Proxy Configuration Tool";

    /**
     * Persists proxy settings to the local configuration file.
     * <p>
     * Ensures that the parent directory and file exist, then writes the
     * settings out as a properties file. Logs an error if any {@link
     * IOException} occurs during file handling.
     * </p>
     *
     * @param settings the {@link ProxySettings} object to save
     */
    public static void saveSettings(ProxySettings settings) {
        try {
            String filename = getConfigPath();
            logger.info("Saving proxy config file: " + filename);
            File configFile = new File(filename);
            createParentAndFile(configFile);
            writeProperties(configFile,
                    ProxySettingsMapper.toProperties(settings));
        } catch (IOException e) {
            logger.error("Error while writing the proxy config file.", e);
        }
    }

    /**
     * Writes the given {@link Properties} to the specified configuration file.
     *
     * @param configFile  the file to write properties into
     * @param properties  the {@link Properties} object containing configuration
     *                    data
     * @throws IOException if an I/O error occurs while writing to the file
     */
    private static void writeProperties(File configFile, Properties properties)
            throws IOException {
        FileOutputStream fos = new FileOutputStream(configFile);
        properties.store(fos, "Northpass Proxy Settings");
        fos.close();
    }

    /**
     * Ensures that the parent directories and the configuration file exist.
     * <p>
     * If the file already exists, no changes are made.
     * </p>
     *
     * @param configFile the configuration file to create
     * @throws IOException if the file or directories cannot be created
     */
    private static void createParentAndFile(File configFile)
            throws IOException {
        configFile.getParentFile().mkdirs();
        configFile.createNewFile();
    }

    /**
     * Loads proxy settings from a configuration file.
     * <p>
     * First attempts to locate and load the configuration file. If one does
     * not exist or an I/O error occurs while reading, default settings are
     * returned.
     * </p>
     *
     * @return a {@link ProxySettings} object containing loaded or default
     *         proxy configuration values
     */
    public static ProxySettings loadSettings() {
        try {
            String filename = getConfigPath();
            logger.info("Loading proxy config file: " + filename);
            return ProxySettingsMapper.fromProperties(
                    readProperties(new File(filename)));
        } catch (FileNotFoundException eFile) {
            logger.info("No proxy config file found. Using default proxy settings.");
            return new ProxySettings();
        } catch (IOException eOther) {
            logger.error("Error while reading the proxy config file.", eOther);
            return new ProxySettings();
        }
    }

    /**
     * Reads the contents of a properties file from disk and loads them into a
     * {@link Properties} object.
     *
     * @param configFile the properties file to read
     * @return a {@link Properties} instance populated with the file's contents
     * @throws IOException if reading from the file fails
     */
    private static Properties readProperties(File configFile)
            throws IOException {
        FileInputStream fis = new FileInputStream(configFile);
        Properties properties = new Properties();
        properties.load(fis);
        fis.close();
        return properties;
    }

    /**
     * Determines the path of the configuration file based on the operating
     * system.
     *
     * @return the full configuration file path
     */
    public static String getConfigPath() {
        String path;
        String osName = System.getProperty("os.name").toLowerCase();
        String osVersion = System.getProperty("os.version");

        if (isWindows(osName)) {
            if (isVistaOrLater(osVersion)) {
                path = System.getenv("localappdata");
            } else {
                path = System.getenv("userprofile") +
                        "\\Local Settings\\Application Data";
            }
        } else if (isMac(osName)) {
            path = System.getProperty("user.home") + "/Library/Application Support";
        } else if (isLinux(osName)) {
            path = System.getProperty("user.home") + "/.config";
        } else {
            throw new UnsupportedOperationException(
                    "This operating system is not supported: " + osName);
        }
        return path + File.separator + configDirectory + File.separator +
                "proxyconfig.properties";
    }

    /**
     * Checks whether the operating system name corresponds to
     * Windows.
     *
     * @param osName the lower-cased <code>System.getProperty("os.name")</code> value
     * @return <code>true</code> if the OS is Windows, {@code false} otherwise
     */
    private static boolean isWindows(String osName) {
        return osName.contains("win");
    }

    /**
     * Checks whether the operating system name corresponds to
     * macOS.
     *
     * @param osName the lower-cased <code>System.getProperty("os.name")</code> value
     * @return <code>true</code> if the OS is macOS, {@code false} otherwise
     */
    private static boolean isMac(String osName) {
        return osName.contains("mac");
    }

    /**
     * Checks whether the operating system name corresponds to
     * Linux.
     *
     * @param osName the lower-cased <code>System.getProperty("os.name")</code> value
     * @return <code>true</code> if the OS is Linux, {@code false}
     *         otherwise
     */
    private static boolean isLinux(String osName) {
        return osName.contains("nux");
    }

    /**
     * Determines whether the given Windows version string represents Windows
     * Vista or a later version.
     *
     * @param osVersion the OS version string retrieved from
     *                  {@code System.getProperty("os.version")}
     * @return {@code true} if the version is Vista or later; {@code false} if
     *         the version is pre-Vista or cannot be parsed
     */
    private static boolean isVistaOrLater(String osVersion) {
        try {
            double versionNum = Double.parseDouble(osVersion);
            return versionNum >= 6.0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            logger.error(osVersion + " is not a valid version number. Assuming OS is lower than Vista.");
            return false;
        }
    }

}
