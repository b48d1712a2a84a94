package viewer.display;

/**
 * Creates {@link ProgressTracker}s.
 */
public final class ProgressTrackers {

    private ProgressTrackers() {
    }

    /**
     * @return a stopped tracker with no running time, timed by the system clock
     */
    public static ProgressTracker create() {
        return new ClockTracker();
    }

    /** A tracker timed by {@link System#nanoTime()}. */
    private static final class ClockTracker implements ProgressTracker {

        private long accumulatedMillis;
        private long startedNanos;
        private boolean running;
        private long duration;

        @Override
        public synchronized void start() {
            if (!running) {
                running = true;
                startedNanos = System.nanoTime();
            }
        }

        @Override
        public synchronized void stop() {
            if (running) {
                accumulatedMillis += (System.nanoTime() - startedNanos) / 1000000L;
                running = false;
                duration = accumulatedMillis;
            }
        }

        @Override
        public synchronized void update() {
            duration = running ? accumulatedMillis + (System.nanoTime() - startedNanos) / 1000000L : accumulatedMillis;
        }

        @Override
        public synchronized long getDuration() {
            return duration;
        }
    }
}
