/*
 * Scans one directory tree for slide images and hands each slide that is old enough, consistently
 * ignored and of a known format to the ingester. It also grows a tree of child scanners for
 * subdirectories it finds. scan() first inspects the directory itself, then the tracker's
 * remembered files plus, when the full-scan policy allows, a fresh listing. Each file passes
 * through scanFile, processSlide and ingestSlide, and active child scanners are scanned
 * recursively with their results appended. Outcomes go to the shared FileEventReporter as numeric
 * statuses and to an IngestNotification whose pending lines may be sent to a web service at the
 * end of each scan. A side file next to each slide counts ingest attempts. Children share the
 * parent's options, reporter, formats, ingester, tracker factory and fileSizes map, but keep their
 * own firstSeenTimes, transferStartTimes and acceptedPaths.
 */
package viewer.display;

import com.quatetix.mscope.emi.service.ingester.plugin.FatalPluginException;
import com.quatetix.mscope.emi.service.ingester.plugin.NonFatalPluginException;
import com.quatetix.mscope.ems.imaging.virtual.ImageNotReadyException;
import com.quatetix.mscope.ems.imaging.virtual.util.InspectionResult;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.common.util.DateUtils;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.common.util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class DirectoryScanner extends ScanNode
{
  private static final Logger logger = Logger.getLogger(DirectoryScanner.class);
  /**
   * Extensions exempt from the minimum-age check in processSlide, compared case-insensitively;
   * static, so shared by every scanner.
   */
  private static List<String> ignoredExtensions = new ArrayList<String>();
  private String pluginChainName;
  private Ingester ingester;
  private IngestNotification notifier;
  protected ScanOptions  options;
  private File directory;
  private final Set<String> knownFormats;
  /**
   * Absolute paths that inspection matched as valid slides; once added, scanFile returns true for
   * that path on every later call, and nothing here removes them.
   */
  private final Set<String> acceptedPaths = new HashSet<String>();
  protected final FileEventReporter reporter;
  /**
   * Remembers files and subdirectory names of this directory between scans; one tracker per
   * directory, made by trackerFactory.
   */
  protected DirectoryTracker tracker;
  /**
   * Slide sizes keyed by absolute path, compared between failed ingests by checkCrashedSlide; a
   * child scanner receives the parent's map instead of this new one.
   */
  protected Map<String, Long> fileSizes = new HashMap<String, Long>();
  /**
   * When a failing slide was first seen, keyed by absolute path; cleared by reportSlide or when
   * checkCrashedSlide gives up on the slide.
   */
  protected Map<String, Long> firstSeenTimes = new HashMap<String, Long>();
  /**
   * Last time the "in transfer" message was logged for a slide, used to limit that message to once
   * per 600000 ms (10 minutes).
   */
  protected Map<String, Long> transferStartTimes = new HashMap<String, Long>();
  private TrackerFactory trackerFactory;

  static {
    ignoredExtensions.add("dcmindex");
  }

  /**
   * Builds a root scanner: the notifier is an ImportReport only when the import service is
   * enabled, and a child scanner is rebuilt for every subdirectory name the tracker remembers.
   */
  public DirectoryScanner(
	   File directory, 
	   Set<String> knownFormats, 
	   FileEventReporter reporter, 
	   String pluginChainName, 
	   Ingester ingester, 
	   ScanOptions options, 
	   TrackerFactory trackerFactory)
  {
    notifier = IngestNotification.NONE;
    this.directory = directory;
    tracker = trackerFactory.create(directory);
    this.pluginChainName = pluginChainName;
    this.knownFormats = knownFormats;
    this.reporter = reporter;
    this.options = options;
    this.ingester = ingester;
    this.trackerFactory = trackerFactory;

    if (options.isImportServiceEnabled())
    {
      notifier = new ImportReport(
        directory.getAbsolutePath(),
        options.isPersistOnDiskEnabled(),
        options.getNameFormatOnDisk(),
        options.isRemoteNotificationEnabled());
    }
    else
    {
      notifier = IngestNotification.NONE;
    }
    // Passing false recreates children without touching the tracker, though addSubdirectory still
    // reports status 4 for each one.
    for (String ignored : tracker.getDirectories())
    {
      addSubdirectory(new File(directory.getAbsolutePath() + File.separator + ignored), false);
    }
  }

  /**
   * Builds a child scanner that reuses the parent's options, chain name, reporter, formats,
   * fileSizes map, ingester and tracker factory, and whose ImportReport is built from the parent's
   * notifier.
   */
  private DirectoryScanner(DirectoryScanner parent, File directory, IngestNotification ingestNotification)
  {
    notifier = IngestNotification.NONE;
    options = parent.options;
    pluginChainName = parent.pluginChainName;
    reporter = parent.reporter;
    knownFormats = parent.knownFormats;
    fileSizes = parent.fileSizes;
    
    this.directory = directory;
    this.trackerFactory = parent.trackerFactory;
    tracker = trackerFactory.create(directory);
    this.ingester = parent.ingester;
    nested = true;
    notifier = new ImportReport(directory.getAbsolutePath(), ingestNotification);
    for (String ignored : tracker.getDirectories())
    {
      addSubdirectory(new File(directory.getAbsolutePath() + File.separator + ignored), false);
    }
  }

  boolean directoryExists()
  {
      return directory.exists();
  }

  public File getDirectory()
  {
      return directory;
  }

  /**
   * Only files the reporter accepts are inspected; the file joins scannedFiles when processSlide
   * returns true, and the result is whether its path is in acceptedPaths from this or an earlier
   * call.
   */
  private boolean scanFile(File imageFile, List<File> scannedFiles, boolean addNewFile)
  {
    if (reporter.accepts(imageFile))
    {
      InspectionResult slideFiles = VirtualImageUtils.inspect(imageFile);

      if (processSlide(slideFiles, ingester, addNewFile)) {
        scannedFiles.add(imageFile);
      }
      if (slideFiles.isMatched() && slideFiles.isValid()) {
        acceptedPaths.add(pathOf(imageFile));
      }
    }
    else if (logger.isDebugEnabled())
    {
      logger.debug("Ignoring file: " + imageFile.getPath());
    }

    return acceptedPaths.contains(pathOf(imageFile));
  }

  @Override
  public Iterable<File> scan()
  {
    // A missing directory yields an empty result; its tracker state is deleted only when it had
    // been tracked.
    if (!directory.exists())
    {
      if (tracker.isTracked())
      {
        logger.error("Directory was removed: [Path=" + directory.getAbsolutePath() + "]");

        trackerFactory.delete(directory);
      }
      else
      {
        logger.error("Directory disappeared: [Path=" + directory.getAbsolutePath() + "]");
      }
      return Collections.emptyList();
    }

    List<File> scannedFiles = new ArrayList<File>();
    // When the directory itself is accepted as a slide, its contents and children are not scanned
    // and notifyServer is not called; false keeps the directory from being added as its own
    // subdirectory.
    if (scanFile(directory, scannedFiles, false)) {
      return scannedFiles;
    }

    // Copied so the fresh listing can be appended without changing the tracker's collection.
    Collection<File> files = new ArrayList<File>(tracker.getFiles());
    boolean listFiles = shouldListFiles();
    if (listFiles)
    {
     long start = System.currentTimeMillis();
     File[] childFiles = directory.listFiles();
     logger.debug(String.format("%dms for listing files in %s", new Object[] { Long.valueOf(System.currentTimeMillis() - start), directory }));
     if (childFiles != null) {
        Collections.addAll(files, childFiles);
      }
    }

    // Only logged; the loop below still runs over whatever was collected.
    if ((directory.isHidden()) || (!directory.canRead()))
    {
      logger.debug("Directory cannot be read: [Path=" + directory.getAbsolutePath() + "]");
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Parsing scan date [date:" + options.getScanAboveDate() + ", format:" + options.getDateFormat() + "]");
    }
    String ingesterName = ingester.getName();

    long filterDate = com.quatetix.mscope.common.util.TextUtils.parseDateOrLong(options.getScanAboveDate(), options.getDateFormat());
    for (File imageFile : files)
    {
      // Read before the existence check; a missing file reports 0 here but is handled by the
      // branch below.
      long lastModified = imageFile.lastModified();
      // Checked per file so that stopping the scanner ends the loop between files.
      if (!isActive()) {
        break;
      }
      if (!imageFile.exists())
      {
        logger.info("New file disappeared: " + imageFile);
        tracker.removeFile(imageFile);
      }
      else {
        // filterString holds the file's own time and fileString the cutoff, matching their order
        // in the message.
        if (imageFile.lastModified() < filterDate)
        {
          String filterString = com.quatetix.mscope.common.util.TextUtils.formatTimestamp(lastModified, 	options.getDateFormat());
          String fileString = com.quatetix.mscope.common.util.TextUtils.formatTimestamp(filterDate, options.getDateFormat());
          logger.info("[Not Scanning File: " + imageFile + " is older (" + filterString + "){" + lastModified + "} than the minimum required date: " + fileString + "{" + filterDate + "}" + "]");
        }
        else
        {
          scanFile(imageFile, scannedFiles, true);
          // -1 means no limit; with a batch size of 10 the loop stops once scannedFiles holds 10
          // entries, although active children are still scanned afterwards and can add more.
          if ((options.getIngestBatchSize() != -1) && (scannedFiles.size() >= options.getIngestBatchSize())) {
            logger.info("Batch size limit of " + options.getIngestBatchSize() + " reached.");
            break;
          }
        }
      }
    }
    // Recorded whenever a listing was taken, even if the loop ended early through the batch limit
    // or inactivity.
    if (listFiles) {
      tracker.markFullScan();
    }
    if (options.isEnabled())
    {
      Iterator isub = getChildren().iterator();
      while (isub.hasNext())
      {
        ScanTarget sub = (ScanTarget)isub.next();
        if (sub.isActive())
        {
          // Every child is assumed to be a DirectoryScanner, as addSubdirectory only adds those.
          DirectoryScanner subScanner = (DirectoryScanner)sub;
          if (subScanner.directoryExists()) {
            try {
              // An error in one child is logged and does not stop the remaining children.
              List<File> subFiles = (List<File>)subScanner.scan();
              scannedFiles.addAll(subFiles);
            }
            catch (Throwable e)
            {
              logger.error("Error scanning folder: " + subScanner.getDirectory(), e);
            }

          }
          else
          {
            // A vanished subdirectory is dropped from the child list through the iterator, from
            // the reporter and from both tracker entries, then stopped.
            logger.info("Removing folder scanning: " + subScanner);
            isub.remove();
            reporter.remove(new String[] { pathOf(subScanner.getDirectory()) });
            tracker.removeDirectory(subScanner.getDirectory().getName());
            tracker.removeFile(subScanner.getDirectory());
            subScanner.stop();
          }
        }
      }
    }
    try {
      // Runs after every scan that reaches this point; a failure to notify is only logged.
      notifyServer(ingesterName, notifier, 0);
    }
    catch (Exception e) {
      logger.warn("Could not notify server of media importlog errors", e);
    }
    return scannedFiles;
  }

  /**
   * Policy 100 lists only when DateUtils finds the last full scan due with 11, policy 200 with 6,
   * policy 300 never, and any other value on every scan.
   */
  private boolean shouldListFiles()
  {
    boolean shouldList = true;
    if (options.getFullScanPolicy() == 100) {
      shouldList = DateUtils.isDue(tracker.getLastFullScan(), 11);
    }
    else if (options.getFullScanPolicy() == 200) {
      shouldList = DateUtils.isDue(tracker.getLastFullScan(), 6);
    }
    else if (options.getFullScanPolicy() == 300)
    {
      shouldList = false;
    }
    return shouldList;
  }

  /**
   * Takes the notifier's pending lines and sends them to the web service only when they are
   * non-empty and the notifier includes warnings; scan passes 0 as slideIngested.
   */
  public void notifyServer(String ingesterName, IngestNotification errorNotifier, int slideIngested)
    throws Exception
  {
      String errors = errorNotifier.flushPendingLines();
      if ((!com.quatetix.mscope.common.util.TextUtils.isEmpty(errors)) && (errorNotifier.isIncludeWarnings())) {
           WsClientFactory.createService(ingesterName).reportErrors(errors, directory.getAbsolutePath(), slideIngested);
      }
  }

  /**
   * Applies the gates in order (minimum age, ignore mismatch, known format) and returns true only
   * through ingestSlide.
   */
  protected boolean processSlide(InspectionResult slideFiles, Ingester ingester, boolean addNewFile)
  {
    File imageFile = slideFiles.getMatchedFile();
    File metaFile = slideFiles.getFile();
    File lastModFile = slideFiles.getPreferredFile();
    // Seconds since the preferred file changed, e.g. 45 for a file modified 45 s ago; negative
    // when the timestamp lies in the future.
    int lastModTime = (int)((System.currentTimeMillis() - lastModFile.lastModified()) / 1000L);
    if ((logger.isDebugEnabled()) && (lastModTime < 0)) {
      logger.debug("File is modified in the future: [File:" + lastModFile.getAbsolutePath() + "] [Modified=" + new Date(lastModFile.lastModified()) + "]");
    }

    // A slide younger than the minimum age, e.g. 12 s against 30, is skipped without any report
    // and retried on a later scan; files with an ignored extension bypass this.
    if ((lastModTime < options.getMinimumAgeSeconds()) && (!hasIgnoredExtension(lastModFile))) {
      return false;
    }
    if ((imageFile != null) && (metaFile != null))
    {
      boolean isImageFileIgnored = reporter.isIgnored(pathOf(imageFile));
      boolean isMetaFileIgnored = reporter.isIgnored(pathOf(metaFile));
      // When exactly one of the pair is ignored, both paths are reported with status 0; when both
      // or neither are ignored the slide continues.
      if (isImageFileIgnored ^ isMetaFileIgnored) {
        reporter.report(0, new String[] { pathOf(imageFile), pathOf(metaFile) });
        return false;
      }
    }
    // Unknown formats are reported with status 2, which also removes them from the tracker.
    if (!knownFormats.contains(slideFiles.getName())) {
      reportSlide(slideFiles, 2);
      return false;
    }
    return ingestSlide(slideFiles, ingester, addNewFile);
  }

  /**
   * FilenameUtils.getExtension returns the text after the last dot, or an empty string when there
   * is none.
   */
  private boolean hasIgnoredExtension(File file)
  {
    String ext = FilenameUtils.getExtension(file.getName());
    for (String ignored : ignoredExtensions)
    {
      if (ignored.equalsIgnoreCase(ext)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A matched slide is ingested when valid or reported with status 3 when not; an unmatched
   * directory becomes a child scanner only when addNewFile is true; anything else is reported with
   * status 5.
   */
  private boolean ingestSlide(InspectionResult slideFiles, Ingester ingester, boolean addNewFile)
  {
    boolean hasIngested = false;
    if (slideFiles.isMatched())
    {
      if (slideFiles.isValid())
      {
        File slideFile = slideFiles.getMatchedFile();

        int failCount = readFailureCount(slideFile);

        // From the third unfinished attempt on, the slide is reported with status 1 and dropped
        // from the tracker without calling the ingester.
        if (failCount >= 3)
        {
          logger.info("File " + slideFile + " has caused too many server crashes, " + "ignoring it from now on.");

          reportSlide(slideFiles, 1);
        }
        else {
          try {
            // Incremented before ingesting and removed afterwards, so a count left behind means the ingest did not finish
            writeFailureCount(slideFile, failCount + 1);
 
            ingester.ingest(slideFile, Integer.valueOf(-1), pluginChainName, null);
 
            if (logger.isDebugEnabled()) {
            	logger.debug("ingested slide: [Path=" + slideFile.getPath() + "]");
            }
            // A successful ingest is recorded with the first-seen time and reported with status 1.
            notifier.record("ingester.media.ingested", slideFile.getAbsolutePath(), true, getFirstSeen(slideFiles), slideFiles.getFile().getName());
  
            reportSlide(slideFiles, 1);
          } catch (FatalPluginException e) {
            logger.info("Plugin execution failed", e);
  
            reportSlide(slideFiles, 5);
            notifier.record("ingester.plugin.failed", slideFile.getAbsolutePath(), false, getFirstSeen(slideFiles), slideFiles.getFile().getName(), e.getMessage());
          }
          catch (NonFatalPluginException e) {
            logger.info("Plugin execution failed, retrying later...", e);
            notifier.record("ingester.plugin.failed", slideFile.getAbsolutePath(), false, getFirstSeen(slideFiles), slideFiles.getFile().getName(), e.getMessage());
          }
          catch (ImageNotReadyException e) {
            logger.info("Image not ready yet, retrying later...", e);
            notifier.record("ingester.plugin.failed", slideFile.getAbsolutePath(), false, getFirstSeen(slideFiles), slideFiles.getFile().getName(), e.getMessage());
          }
          catch (Exception e) {
            // Other failures go through checkCrashedSlide, which reports status 5 once the slide
            // has kept the same size for more than 24 hours.
            logScanError(slideFiles, e);
            notifier.record("ingester.failed", slideFile.getAbsolutePath(), false, getFirstSeen(slideFiles), slideFiles.getFile().getName(), e.getMessage());
          }
          catch (LinkageError e) {
            logScanError(slideFiles, e);
            notifier.record("ingester.failed", slideFile.getAbsolutePath(), false, getFirstSeen(slideFiles), slideFiles.getFile().getName(), e.getMessage());
          }
          finally
          {
            // Runs after every outcome handled above, so the count survives on disk only when the
            // ingest call never returns.
            deleteFailureCount(slideFile);
          }
        }
        // Set for every valid matched slide, including ones skipped for their failure count and
        // ones whose ingest threw.
        hasIngested = true;
      }
      else {
        reportSlide(slideFiles, 3);
      }
    }
    else if ((slideFiles.getFile().isDirectory()) && (addNewFile))
    {
      // The new child starts scanning on the next pass of the child loop; this call returns false
      // for the directory.
      addSubdirectory(slideFiles.getFile(), true);
    }
    else
    {
      reporter.report(5, new String[] {
        pathOf(slideFiles.getFile()) });
    }
    return hasIngested;
  }

  /**
   * The child shares this scanner's notifier; with notifyMediaReporter the tracker moves the entry
   * from its files to its directories so later constructions rebuild the child, and status 4 is
   * reported in both cases.
   */
  private void addSubdirectory(File subDirectory, boolean notifyMediaReporter)
  {
    addChild(new DirectoryScanner(this, subDirectory, notifier));
    if (notifyMediaReporter)
    {
      tracker.removeFile(subDirectory);
      tracker.addDirectory(subDirectory.getName());
    }
    reporter.report(4, new String[] { pathOf(subDirectory) });
  }

  private int readFailureCount(File file)
  {
    int value = 0;

    File failCountFile = failureCountFile(file);
    if (failCountFile.exists())
    {
      FileInputStream in = null;
      try {
        in = new FileInputStream(failCountFile);
        // The count is a single byte; an empty file reads -1, which Math.max turns into 0, and a
        // missing file or read error also yields 0.
        value = Math.max(in.read(), 0);
        in.close();
      } catch (IOException e) {
        logger.info("Error reading failure count for " + file, e);
      }
      finally
      {
        IoUtils.closeQuietly((Closeable) in);
      }
    }
    return value;
  }

  private void writeFailureCount(File file, int count)
  {
    File failCountFile = failureCountFile(file);
    OutputStream out = null;
    try {
      out = new FileOutputStream(failCountFile);
      // Only the low 8 bits are written, which is enough because the count written never exceeds
      // 3.
      out.write(count);
    } catch (IOException e) {
      logger.info("Error writing failure count for " + file, e);
    }
    finally
    {
      IoUtils.closeQuietly(out);
    }
  }

  /**
   * Also logs an error when no count file existed to delete.
   */
  private void deleteFailureCount(File file)
  {
    if (!failureCountFile(file).delete())
      logger.error("Unable to delete failed attemp count file: [Path=" + file.getAbsolutePath() + "]");
  }

  /**
   * The counter lives beside the slide, named after it with "-ingestion-failures.bin" appended.
   */
  private File failureCountFile(File file)
  {
    return new File(file.getParentFile(), file.getName() + "-ingestion-failures.bin");
  }

  /**
   * Logs the error only when checkCrashedSlide returns true.
   */
  private void logScanError(InspectionResult slideFiles, Throwable cause)
  {
    if(checkCrashedSlide(slideFiles))
    	logger.error("Unable to scan slide: [Path=" + slideFiles.getFile().getPath() + "]", cause);
  }

  /**
   * Falls back to the current time when the slide has not been recorded yet.
   */
  protected long getFirstSeen(InspectionResult slideFiles)
  {
    String key = slideFiles.getFile().getAbsolutePath();
    return firstSeenTimes.containsKey(key) ? firstSeenTimes.get(key).longValue() : System.currentTimeMillis();
  }

  /**
   * Returns true on the first sighting of a failing slide (recording its time) and when it gives
   * up on the slide; e.g. first seen 08:00 with size 500, still 500 at 09:30 the next day gives
   * tDiff 25 > 24, so status 5 is reported and both maps are cleared.
   */
  protected boolean checkCrashedSlide(InspectionResult slideFiles)
  {
    boolean ignore = false;
    try {
      File imageFile = slideFiles.getFile();
      String key = imageFile.getAbsolutePath();
      long previousSize = 0L;
      long now = System.currentTimeMillis();
      long tFirstSeen = now;
      if (firstSeenTimes.containsKey(key)) {
        tFirstSeen = ((Long)firstSeenTimes.get(key)).longValue();
      } else {
        ignore = true; firstSeenTimes.put(key, Long.valueOf(now));
      }
      long size = directorySize(imageFile);
      if (fileSizes.containsKey(key)) {
        previousSize = ((Long)fileSizes.get(key)).longValue();
      }
      fileSizes.put(imageFile.getAbsolutePath(), Long.valueOf(size));
      // Whole hours by integer division, so 24 h 59 min gives 24 and does not yet exceed the
      // limit.
      long tDiff = (now - tFirstSeen) / 3600000L;
      if ((previousSize == size) && (tDiff > 24L))
      {
        // These messages are written at info level but only when debug logging is enabled.
        if (logger.isDebugEnabled()) {
          logger.info("File: " + imageFile + " has crashed before and cannot be ingested. " + "Adding File to Ignore list now.");
          logger.info("Invalid file, add to ignores: [Path= " + imageFile.getPath() + "]");
        }
        reporter.report(5, new String[] { pathOf(imageFile), pathOf(slideFiles.getMatchedFile()) });
        firstSeenTimes.remove(key);
        fileSizes.remove(key);
        ignore = true;
      }
      else
      {
        long lastTransferStart = 0L;
        long transferMaxDelay = now - 600000L;
        if (transferStartTimes.containsKey(key)) {
          lastTransferStart = ((Long)transferStartTimes.get(key)).longValue();
        }
        // An absent start time counts as 0, so the first failure always logs; after that the
        // message repeats at most every 10 minutes.
        if (lastTransferStart < transferMaxDelay) {
          transferStartTimes.put(key, Long.valueOf(now));
          logger.info("File: " + imageFile + " seems to be in transfer, allowing file to proceed ...");
        }
      }
    }
    catch (FileNotFoundException e)
    {
      logger.info("File: " + slideFiles.getFile() + " seems to be in transfer or is locked by another process, allowing file to proceed ...");
    }
    catch (IOException e)
    {
      logger.info("File: " + slideFiles.getFile() + " seems to be in transfer or is locked by another process, allowing file to proceed ...");
    }
    catch (Exception e)
    {
      logger.error("Error checking crashed File: " + slideFiles.getFile() + " to be ignored", e);
    }
    return ignore;
  }

  /**
   * Sums file sizes recursively; a path that is neither a file nor a directory gives 0.
   */
  protected static long directorySize(File imageFile) throws IOException {
    long size = 0L;
    if (imageFile.isFile()) {
      size = fileSize(imageFile);
    } else if (imageFile.isDirectory()) {
      for (File file : FileUtils2.listFiles(imageFile)) {
        if (file.isDirectory()) size += directorySize(file);
        else size += fileSize(file);
      }
    }
    return size;
  }

  /**
   * RandomAccessFile throws FileNotFoundException when the file cannot be opened, which
   * checkCrashedSlide treats as a file still in transfer.
   */
  protected static long fileSize(File file) throws IOException {
    RandomAccessFile raf = new RandomAccessFile(file, "r");
    FileChannel channel = raf.getChannel();
    long sz = channel.size();
    channel.close();
    raf.close();
    return sz;
  }

  /**
   * Reports the file and its matched file, if any, with the given status, then forgets the slide
   * in the tracker, firstSeenTimes and fileSizes.
   */
  private void reportSlide(InspectionResult slideFiles, int status)
  {
    List files = new ArrayList();
    files.add(pathOf(slideFiles.getFile()));
    if (slideFiles.getMatchedFile() != null) {
      files.add(pathOf(slideFiles.getMatchedFile()));
    }
    reporter.report(status, (String[])files.toArray(new String[files.size()]));
    tracker.removeFile(slideFiles.getFile());
    String key = slideFiles.getFile().getAbsolutePath();
    firstSeenTimes.remove(key);
    fileSizes.remove(key);
  }

  /**
   * Absolute paths are the key format used for the reporter and for the maps above.
   */
  static String pathOf(File file) {
    return file.getAbsolutePath();
  }

  @Override
  public String toString()
  {
    return directory.getAbsolutePath();
  }

  /**
   * Settings shared by a root scanner and all its children, built once by ScanService from
   * configuration; the empty constructor leaves enabled true and the rest zero or null.
   */
  protected static class ScanOptions
  {
    private boolean enabled = true;
    private int minimumAgeSeconds;
    private String scanAboveDate;
    private String dateFormat;
    boolean importServiceEnabled;
    boolean importServiceRemoteNotificationEnabled;
    boolean importServicePersistOnDiskEnabled;
    String importServiceNameFormatOnDisk;
    /**
     * -1 means no batch limit for a scanner's own file loop.
     */
    int ingestBatchSize;
    /**
     * Read by shouldListFiles as 100, 200 or 300; any other value lists on every scan.
     */
    int fullScanPolicy;

    public ScanOptions()
    {
    }

    public ScanOptions(boolean enabled, int minimumAgeSeconds, String scanAboveDate, String dateFormat, boolean importServiceEnabled, boolean importServiceRemoteNotificationEnabled, boolean importServicePersistOnDiskEnabled, String importServiceNameFormatOnDisk, int ingestBatchSize, int fullScanPolicy)
    {
      this.enabled = enabled;
      this.minimumAgeSeconds = minimumAgeSeconds;
      this.scanAboveDate = scanAboveDate;
      this.dateFormat = dateFormat;
      this.importServiceEnabled = importServiceEnabled;
      this.importServiceRemoteNotificationEnabled = importServiceRemoteNotificationEnabled;
      this.importServicePersistOnDiskEnabled = importServicePersistOnDiskEnabled;
      this.importServiceNameFormatOnDisk = importServiceNameFormatOnDisk;
      this.ingestBatchSize = ingestBatchSize;
      this.fullScanPolicy = fullScanPolicy;
    }

    public boolean isEnabled() {
      return enabled;
    }

    public int getMinimumAgeSeconds() {
      return minimumAgeSeconds;
    }

    public String getScanAboveDate() {
      return scanAboveDate;
    }

    public String getDateFormat() {
      return dateFormat;
    }

    public boolean isImportServiceEnabled() {
      return importServiceEnabled;
    }

    public boolean isRemoteNotificationEnabled() {
      return importServiceRemoteNotificationEnabled;
    }

    public boolean isPersistOnDiskEnabled() {
      return importServicePersistOnDiskEnabled;
    }

    public String getNameFormatOnDisk() {
      return importServiceNameFormatOnDisk;
    }

    public int getIngestBatchSize() {
      return ingestBatchSize;
    }

    public int getFullScanPolicy() {
      return fullScanPolicy; } 
    }
}
