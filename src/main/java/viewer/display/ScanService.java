/*
 * Reads scan configuration, builds the set of accepted slide formats and one root DirectoryScanner
 * per configured directory, and concatenates their scan results. The constructor parses the format
 * lists. initialize() picks the reporter strategy by deployment mode, checks that the plugin chain
 * exists, builds one ScanOptions for all roots and creates missing directories. An
 * unsupported-extension list registers an extra format whose cleanup handle runs on stop.
 */
package viewer.display;

import com.quatetix.mscope.common.configuration.DeploymentMode;
import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ScanService extends ScanNode
{
  private static final Logger logger = Logger.getLogger(ScanService.class);

  private String pluginChainName;

  private int minimumAgeSeconds;
  private ScanConfig configuration;
  private Ingester ingester;
  private final boolean enabled;
  private final Set<String> knownFormats = new HashSet<String>();
  private DeploymentMode mode;
  private TrackerFactory trackerFactory;
  private Runnable cleanup;

  public ScanService(ScanConfig config, Ingester ingester, boolean enabled, DeploymentMode mode, TrackerFactory trackerFactory)
  {
    this.enabled = enabled;
    configuration = config;
    this.ingester = ingester;
    this.mode = mode;
    this.trackerFactory = trackerFactory;
    parseAllowedFormats(config.get("AllowedFormats", ""));
    parseUnsupportedFormats(config.get("unsupportedMediaFormatExtensions", ""));
  }

  /**
   * Semicolon-separated names: "+X" adds, "-X" removes, bare names replace the default
   * supportedFormats, all uppercased; e.g. "ABC;+DEF;-ABC" leaves only DEF, since removals are
   * applied last.
   */
  private void parseAllowedFormats(String formatString)
  {
    List tokens = new LinkedList();
    List additions = new LinkedList();
    List removal = new LinkedList();

    if (!com.quatetix.mscope.common.util.TextUtils.isEmpty(formatString)) {
      for (String variable : formatString.split(";"))
      {
        char firstChar = variable.charAt(0);
        switch (firstChar)
        {
        case '+':
          additions.add(variable.substring(1).toUpperCase());
          break;
        case '-':
          removal.add(variable.substring(1).toUpperCase());
          break;
        default:
          tokens.add(variable.toUpperCase());
        }
      }
    }

    if (tokens.isEmpty()) {
      knownFormats.addAll(VirtualImageUtils.supportedFormats);
    }
    else
    {
      knownFormats.addAll(tokens);
    }

    knownFormats.addAll(additions);
    knownFormats.removeAll(removal);
  }

  /**
   * Comma-separated extensions, dots stripped and names already supported skipped, become one
   * regex; e.g. "abc, .xyz" with neither supported gives ".*\.(abc|xyz)$".
   */
  private void parseUnsupportedFormats(String extensionString)
  {
    if (!com.quatetix.mscope.common.util.TextUtils.isEmpty(extensionString))
    {
      String[] extensions = extensionString.replace(".", "").split(",");
      StringBuilder patternBuilder = new StringBuilder(".*\\.(");
      for (int index = 0; index < extensions.length; index++)
      {
        if (!VirtualImageUtils.isSupportedName(extensions[index].trim()))
        {
          patternBuilder.append(extensions[index].trim());
          if (index < extensions.length - 1) {
            patternBuilder.append("|");
          }
        }
      }
      patternBuilder.append(")$");
      // The returned Runnable is kept so stop can undo the registration.
      cleanup = VirtualImageUtils.registerFormat(VirtualImageUtils.ImageType.UNSUPPORTED.getFormat(), PathPatternMatcher.INSTANCE, patternBuilder.toString(), UnsupportedImage.class);
    }
  }

  @Override
  public void initialize(Map variables)
    throws Exception
  {
    super.initialize(variables);

    logger.info("|    Known formats: " + CollectionUtils.join(knownFormats, ", "));
    FileEventReporter strategy;
    // Server deployments report through ServerIngestStrategy, all others through
    // LocalIngestStrategy; every root scanner shares the chosen one.
    if (mode.isServer())
    {
      strategy = new ServerIngestStrategy(configuration);
    }
    else {
      strategy = new LocalIngestStrategy(configuration);
    }

    // Defaults are 30 seconds and "DefaultPluginChain"; an unknown chain aborts initialization
    // before any scanner is created.
    minimumAgeSeconds = configuration.get("MinimumAgeInSeconds", Integer.valueOf(30));
    pluginChainName = configuration.get("PluginChainName", "DefaultPluginChain");
    if (!ingester.hasPluginChain(pluginChainName)) {
      throw new MScopeException("Invalid Plugin Reference: [Name=" + pluginChainName + "]");
    }
    
    // Only the directory list and the two date settings are resolved against variables.
    Iterable dirs = configuration.getValues("DirToScan", variables);
    String scanDate = configuration.get("ScanAboveDate", "0", variables);
    String scanDateFormat = configuration.get("ScanDateFormat", "yyyy-MM-dd", variables);
    boolean importServiceEnabled = configuration.get("ImportServiceEnabled", Boolean.valueOf(false));
    boolean importServiceRemoteNotificationEnabled = configuration.get("ImportServiceRemoteNotificationEnabled", Boolean.valueOf(false));
    boolean importServicePersistOnDiskEnabled = configuration.get("ImportSevicePersistOnDiskEnabled", Boolean.valueOf(false));
    String importServiceNameFormatOnDisk = configuration.get("ImportServiceNameFormatOnDisk", "");
    int ingestBatchSize = configuration.get("IngestBatchSize", Integer.valueOf(-1));
    int fullScanPolicy = configuration.get("FullScanPolicy", Integer.valueOf(0));
    DirectoryScanner.ScanOptions options = new DirectoryScanner.ScanOptions(enabled, minimumAgeSeconds, scanDate, scanDateFormat, importServiceEnabled, importServiceRemoteNotificationEnabled, importServicePersistOnDiskEnabled, importServiceNameFormatOnDisk, ingestBatchSize, fullScanPolicy);
    for (String dirName : (Iterable<String>) dirs)
    {
      // Null names and paths that cannot be used as directories are skipped.
      if (dirName == null)
        continue;
      File directory = ensureDirectory(dirName);
      if (directory == null)
        continue;
      // Every root shares the same knownFormats set, strategy and options.
      DirectoryScanner directoryScanner = new DirectoryScanner(directory, knownFormats, strategy, pluginChainName, ingester, options, trackerFactory);
      directoryScanner.initialize(variables);
      addChild(directoryScanner);
      logger.info("|    DirectoryScanner: [Path=" + directory.getAbsolutePath() + "]");
    }
  }

  @Override
  public void stop()
  {
    super.stop();
    if (cleanup != null)
      cleanup.run();
  }

  /**
   * Trims the name, returns null for an existing non-directory or when mkdirs fails, and creates
   * missing parents otherwise.
   */
  private File ensureDirectory(String dirname)
  {
    File directory = new File(dirname.trim());
    if ((directory.exists()) && (!directory.isDirectory()))
    {
      logger.warn(dirname + "is invalid.  It exists, but is not a directory: [Path=" + dirname + "]");

      return null;
    }if (!directory.exists())
    {
      if (!directory.mkdirs())
      {
        logger.warn("Could not create directory or some parent(s): [Path=" + dirname + "]");

        return null;
      }

      logger.info("Created Location: [Path=" + dirname + "]");
    }

    return directory;
  }

  /**
   * Inactive roots are skipped; unlike the child loop in DirectoryScanner, an exception from a
   * root scanner is not caught here.
   */
  @Override
  public Iterable<File> scan() {
    List scannedFiles = new ArrayList();
    for (ScanTarget file_target : getChildren())
    {
      if (file_target.isActive())
        scannedFiles.addAll((List<File>)file_target.scan());
    }
    return scannedFiles;
  }
}
