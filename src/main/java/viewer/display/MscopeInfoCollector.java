package viewer.display;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes the running mScope program for the log archive (send logs): its version and its use of memory.
 */
public final class MscopeInfoCollector {

    private static final long MB = 1024L * 1024L;

    private MscopeInfoCollector() {
    }

    /**
     * @return the description, one "name: value" line each
     */
    public static List<String> collect() {
        List<String> lines = new ArrayList<String>();
        Package pkg = MscopeInfoCollector.class.getPackage();
        String version = pkg != null ? pkg.getImplementationVersion() : null;
        lines.add("mScope version: " + (version != null ? version : "unknown"));
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        lines.add("Memory used: " + (total - free) / MB + " MB");
        lines.add("Memory allocated: " + total / MB + " MB");
        lines.add("Memory maximum: " + runtime.maxMemory() / MB + " MB");
        lines.add("Threads: " + Thread.activeCount());
        lines.add("Running for: " + ManagementFactory.getRuntimeMXBean().getUptime() / 1000L + " s");
        return lines;
    }
}
