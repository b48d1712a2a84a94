package viewer.display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Manages saving and loading the local configuration file. This file
 * contains information specific to the user's local environment, like recent
 * files. Information is loaded from and saved to this file through the
 * {@code ViewerState2} class.
 */
class LocalConfig
{
	private static final Logger log = Logger.getLogger(LocalConfig.class);
	
	/**
	 * Joined under the per-OS user directory in getConfigPath. File.separator keeps the path
	 * native on each platform.
	 */
	private static final String configDir = "Example Labs" + File.separator + "ExampleViewer Local Configuration";
	
	/*
	 * Saves the config file in the appropriate directory for the current OS.
	 */
	static void save(ViewerState2 viewerState)
	{
		try
		{
			String configPath = getConfigPath();
			log.info("Saving local config file: " + configPath);
		
			File configFile = new File(configPath);
		
			// Parent directories must exist before the stream opens, or FileOutputStream throws
			// FileNotFoundException on the first save.
			createConfigFile(configFile);
			Properties configProperties = ViewerStateStore.toProperties(viewerState);
			write(configFile, configProperties);
		}
		catch (IOException e)
		{
			// Save failures are only logged, and the caller gets no signal that the file was not
			// written.
			log.error("Error while writing the local config file.", e);
		}
	}
	
	/**
	 * store replaces the whole file, so only keys present in configProperties remain afterwards.
	 */
	private static void write(File configFile, Properties configProperties) throws IOException
	{
		// Save the properties as a text file.
		FileOutputStream fos = new FileOutputStream(configFile);
		configProperties.store(fos, "ExampleViewer Local Configuration");
		fos.close();
	}
	
	private static void createConfigFile(File configFile) throws IOException
	{
		// Create all parent directories and the file if they don't exist.
		configFile.getParentFile().mkdirs();
		configFile.createNewFile();
	}
	
	/**
	 * Loads values from the local config properties file. If the file does not exist or cannot be
	 * read an empty {@code ViewerState2} instance is returned, causing default values to be loaded.
	 */
	static ViewerState2 load()
	{
		try
		{
			String configPath = getConfigPath();
			log.info("Loading local config file: " + configPath);
			File configFile = new File(configPath);
			Properties configProperties = read(configFile);
			return ViewerStateStore.load(configProperties);
		}
		catch (FileNotFoundException e)
		{
			log.info("No local config file found. Using default settings.");
			return new ViewerState2();
		}
		catch (IOException e)
		{
			log.error("Error while reading the local config file.", e);
			return new ViewerState2();
		}
	}
	
	private static Properties read(File configFile) throws IOException
	{
		FileInputStream fis = new FileInputStream(configFile);
		Properties configProperties = new Properties();
		configProperties.load(fis);
		fis.close();
		return configProperties;
	}
	
	static String getConfigPath()
	{
		// Lowercased so the contains checks below match names such as "Windows 10" or "Mac OS X"
		// regardless of case.
		String os = System.getProperty("os.name").toLowerCase();
		String osVersion = System.getProperty("os.version");
		String userPath;
		
		if (isWindows(os))
		{
			if (isVistaOrLater(osVersion))
				userPath = System.getenv("localappdata");
			else
				userPath = System.getenv("userprofile") + "\\Local Settings\\Application Data";	
		}
		else if (isMac(os))
		{
			userPath = System.getProperty("user.home") + "/Library/Application Support";
		}
		else if (isLinux(os))
		{
			userPath = System.getProperty("user.home") + "/.config";
		}
		else
		{
			// Save and load catch only IOException, so this unchecked exception reaches their
			// callers.
			throw new UnsupportedOperationException("This operating system is not supported: " + os);
		}
		
		return userPath + File.separator + configDir + File.separator + "localconfig.properties";
	}
	
	private static boolean isWindows(String os)
	{
		return (os.contains("win"));
	}
	
	private static boolean isMac(String os)
	{
		return (os.contains("mac"));
	}
	
	private static boolean isLinux(String os)
	{
		return (os.contains("nux"));
	}
	
	/**
	 * Parses the whole string as a decimal. "6.1" gives 6.1 and returns true, but "6.1.7601" fails
	 * to parse and falls back to false.
	 */
	private static boolean isVistaOrLater(String osVersion)
	{
		try
		{
			Double version = Double.parseDouble(osVersion);
			return (version >= 6.0);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			log.error(osVersion + " is not a valid version number. Assuming OS is lower than Vista.");
			return false;
		}
	}
}
