package viewer.display;

import org.apache.log4j.Logger;

/**
 * An action of the viewer: a task that runs on behalf of a source (the user, a key binding, a synced view ...),
 * enabled or not for that source.
 */
public interface Action2 {

    /** The action that has nothing to do. */
    Action2 NONE = new Action2() {
        @Override
        public void run() {
            // nothing to do: the action stands for "no action"
        }

        @Override
        public boolean isEnabled(String source) {
            return false;
        }
    };

    /**
     * Runs the task.
     *
     * @throws Exception when the task fails
     */
    void run() throws Exception;

    /**
     * @param source who asks for the action
     * @return whether the action may be performed for that source
     */
    default boolean isEnabled(String source) {
        return true;
    }

    /**
     * Runs the task if it is enabled for the source; a failure is logged, not thrown to the caller (a button,
     * a mouse listener ...).
     *
     * @param source who asks for the action
     */
    default void perform(String source) {
        if (!isEnabled(source)) {
            return;
        }
        try {
            run();
        } catch (Exception e) {
            Logger.getLogger(Action2.class).error("Action failed for " + source, e);
        }
    }
}
