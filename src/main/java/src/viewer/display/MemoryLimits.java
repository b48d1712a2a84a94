package viewer.display;

public class MemoryLimits {
    private static long cachedBudget = -1;

    /**
     * Returns the memory held back from the cache budget: 256 MB on 32-bit
     * JVMs, 512 MB otherwise.
     */
    public static long getMemoryBase() {

        String bitMode = System.getProperty("sun.arch.data.model");
        if ("32".equals(bitMode)) {
            final long division = 4;
            return 1024 * 1024 * 1024 / division;

        }
        return 1024 * 1024 * 1024 / 2;
    }
    
    /**
     * Returns the cache size budget, computed once from the maximum heap size.
     */
    public static long getCacheBudget() {
        if (cachedBudget == -1) {
            // The divisor 1 + … + 9 is 45. Example: a 2048 MB heap on 64-bit gives (2048 − 512) /
            // 45 ≈ 34 MB. The value -1 marks "not yet computed".
            cachedBudget = (Runtime.getRuntime().maxMemory() - getMemoryBase())
                    / (1 + 2 + 3 + 4 + 5 + 6 + 7 + 8 + 9);
        }
        return cachedBudget;
    }
}
