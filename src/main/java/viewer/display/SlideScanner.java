package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;
import com.quatetix.mscope.ems.imaging.virtual.util.InspectionResult;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * Walks a directory tree on its own thread and reports each slide found: a file or folder that a registered format
 * matches and finds valid ({@link VirtualImageUtils#inspect}), each check limited to {@link Timeouts#get()}
 * seconds. When it is disposed of, it stops, and so do the programs of the registered command managers.
 */
public class SlideScanner implements Destroyable {

    private static final Logger LOG = Logger.getLogger(SlideScanner.class);
    private static final String SOURCE = "scanner";

    /** Is told of the slides found by a scan. */
    interface Listener {
        void onSlideFound(File slide);

        void onScanFinished(File root, int slides);
    }

    private final List<MessageBus> buses = new CopyOnWriteArrayList<MessageBus>();
    private final List<CommandManager> commandManagers = new CopyOnWriteArrayList<CommandManager>();
    private volatile ExecutorService walker;
    private volatile ExecutorService inspector;

    public SlideScanner(DisposalRegistry registry) {
        registry.register(this);
    }

    public void register(MessageBus bus) {
        buses.add(bus);
    }

    public void register(CommandManager commandManager) {
        commandManagers.add(commandManager);
    }

    /**
     * Starts the scanner's threads; scans are taken from now on.
     */
    public synchronized void start() {
        if (walker == null) {
            walker = Executors.newSingleThreadExecutor(daemon("slide-scanner"));
            inspector = Executors.newSingleThreadExecutor(daemon("slide-inspector"));
        }
    }

    /**
     * Scans the directory tree in the background.
     *
     * @param root the directory
     * @param notBefore files last modified before this time (milliseconds since the epoch) are left out
     * @throws IllegalStateException when the scanner is not started
     */
    void scan(final File root, final long notBefore, final Listener listener) {
        ExecutorService executor = walker;
        if (executor == null) {
            throw new IllegalStateException("The slide scanner is not started");
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                report(false, "Scanning " + root.getAbsolutePath());
                int found = walk(root, notBefore, listener);
                report(false, "Found " + found + " slides in " + root.getAbsolutePath());
                listener.onScanFinished(root, found);
            }
        });
    }

    /**
     * As the ingester's {@link DirectoryScanner}: an entry that a registered format matches (a folder-based slide
     * through a file in it) is one slide when valid, its matched file reported, and is not looked into; a directory
     * that no format matches is walked.
     */
    private int walk(File entry, long notBefore, Listener listener) {
        InspectionResult result = entry.lastModified() >= notBefore ? inspect(entry) : null;
        if (result != null && result.isMatched()) {
            if (!result.isValid()) {
                return 0;
            }
            listener.onSlideFound(result.getMatchedFile());
            return 1;
        }
        if (!entry.isDirectory()) {
            return 0;
        }
        int found = 0;
        Set<File> walked = new HashSet<File>();
        // listed again until nothing is new: inspecting a DICOM series' files writes its .dcmindex, the slide
        for (boolean more = true; more; ) {
            File[] entries = entry.listFiles();
            if (entries == null) {
                report(true, "Cannot read " + entry.getAbsolutePath());
                return found;
            }
            Arrays.sort(entries);
            more = false;
            for (File child : entries) {
                if (walker == null || Thread.currentThread().isInterrupted()) {
                    return found;
                }
                if (walked.add(child)) {
                    more = true;
                    found += child.isHidden() ? 0 : walk(child, notBefore, listener);
                }
            }
        }
        return found;
    }

    private InspectionResult inspect(final File file) {
        Future<InspectionResult> check = inspector.submit(new java.util.concurrent.Callable<InspectionResult>() {
            @Override
            public InspectionResult call() {
                return VirtualImageUtils.inspect(file);
            }
        });
        try {
            return check.get(Timeouts.get(), TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            check.cancel(true);
            report(true, "Timed out checking " + file.getAbsolutePath());
        } catch (ExecutionException e) {
            LOG.warn("Check of " + file + " failed", e.getCause());
            report(true, "Cannot read " + file.getAbsolutePath());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    private void report(boolean error, String text) {
        for (MessageBus bus : buses) {
            if (error) {
                bus.error(SOURCE, text);
            } else {
                bus.info(SOURCE, text);
            }
        }
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Stops the scan under way and the programs of the command managers.
     */
    @Override
    public synchronized void destroy() {
        if (walker != null) {
            walker.shutdownNow();
            inspector.shutdownNow();
            walker = null;
            inspector = null;
        }
        for (CommandManager commandManager : commandManagers) {
            commandManager.destroy();
        }
    }
}
