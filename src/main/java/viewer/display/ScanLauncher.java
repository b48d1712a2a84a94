package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Launches the scans of the directory scanner from their parameters: {@code dirToScan} (the directory),
 * {@code ProgramToExecuteOnInit} (run first through the command managers), {@code ScanAboveDate} and
 * {@code ScanDateFormat} (files older than that date are left out; blank for none, default format
 * {@code yyyy-MM-dd}). The slides found go to the registered listeners (the scan pipelines).
 */
public final class ScanLauncher implements Destroyable {

    private static final String SOURCE = "launcher";
    private static final String DIRECTORY = "dirToScan";
    private static final String ABOVE_DATE = "ScanAboveDate";
    private static final String DATE_FORMAT = "ScanDateFormat";

    private final List<MessageBus> buses = new CopyOnWriteArrayList<MessageBus>();
    private final List<SlideScanner> scanners = new CopyOnWriteArrayList<SlideScanner>();
    private final List<CommandManager> commandManagers = new CopyOnWriteArrayList<CommandManager>();
    private final List<SlideScanner.Listener> listeners = new CopyOnWriteArrayList<SlideScanner.Listener>();

    private ScanLauncher() {
    }

    /**
     * @return a launcher whose listeners are let go when the registry disposes of it
     */
    public static ScanLauncher create(DisposalRegistry registry) {
        ScanLauncher launcher = new ScanLauncher();
        registry.register(launcher);
        return launcher;
    }

    public void register(MessageBus bus) {
        buses.add(bus);
    }

    public void register(SlideScanner scanner) {
        scanners.add(scanner);
    }

    public void register(CommandManager commandManager) {
        commandManagers.add(commandManager);
    }

    void addListener(SlideScanner.Listener listener) {
        listeners.add(listener);
    }

    /**
     * Runs the program on init, then has the scanners scan the directory.
     *
     * @throws IllegalArgumentException when no directory is given
     * @throws IOException when the program cannot be started
     */
    public void launch(Map<?, ?> parameters) throws IOException {
        Object directory = parameters.get(DIRECTORY);
        if (directory == null || directory.toString().trim().isEmpty()) {
            throw new IllegalArgumentException("No directory to scan (" + DIRECTORY + ")");
        }
        long notBefore = TextUtils.parseDateOrLong(text(parameters, ABOVE_DATE, "0"),
            text(parameters, DATE_FORMAT, "yyyy-MM-dd"));
        for (CommandManager commandManager : commandManagers) {
            commandManager.execute(parameters);
        }
        File root = new File(directory.toString().trim());
        for (MessageBus bus : buses) {
            bus.info(SOURCE, "Scan of " + root.getAbsolutePath() + " launched");
        }
        SlideScanner.Listener relay = new SlideScanner.Listener() {
            @Override
            public void onSlideFound(File slide) {
                for (SlideScanner.Listener listener : listeners) {
                    listener.onSlideFound(slide);
                }
            }

            @Override
            public void onScanFinished(File scanned, int slides) {
                for (SlideScanner.Listener listener : listeners) {
                    listener.onScanFinished(scanned, slides);
                }
            }
        };
        for (SlideScanner scanner : scanners) {
            scanner.scan(root, notBefore, relay);
        }
    }

    private static String text(Map<?, ?> parameters, String key, String blankValue) {
        Object value = parameters.get(key);
        return value == null || value.toString().trim().isEmpty() ? blankValue : value.toString().trim();
    }

    @Override
    public void destroy() {
        listeners.clear();
    }
}
