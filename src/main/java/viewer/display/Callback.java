package viewer.display;

/**
 * The work that a task of a plugin chain asks each plugin to do (for example: decode this file).
 *
 * @param <T> the type of the result
 * @param <P> the type of the plugins
 */
public interface Callback<T, P> {

    /**
     * @return the result of the plugin, or null when the plugin does not handle the work
     */
    T apply(P plugin) throws Exception;
}
