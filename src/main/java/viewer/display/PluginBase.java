package viewer.display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.configuration.MetaData;

/**
 * Base of the ingest plugins (light version, upload, remote notification ...): keeps the settings the plugin was
 * configured with, and reads the parameters of a run from the run's context or, lacking them there, from the
 * settings.
 */
public abstract class PluginBase {

    private static final Logger LOG = Logger.getLogger(PluginBase.class);

    /** The setting naming the URL of the remote server API that plugins notify. */
    private static final String SERVICE_URL_SETTING = "Remote.url";

    /** The settings of the plugin (its metadata, then the configuration map over them). */
    protected final Settings settings = new Settings();

    /** The parameters of a run. */
    protected final Parameters params = new Parameters();

    private final Context context = new Context();

    /**
     * Runs the plugin.
     *
     * @param context the parameters of the run, by name
     */
    public abstract void execute(Map<String, Object> context) throws Exception;

    /**
     * Takes the settings of the metadata, then those of the map over them.
     */
    public void configure(MetaData metaData, Map<String, Object> configMap) throws Exception {
        settings.putAll(metaData.getProperties());
        if (configMap != null) {
            settings.putAll(configMap);
        }
    }

    /**
     * Clears what a run left behind, before the next run. The base keeps nothing from one run to the next.
     */
    public void reset() throws Exception {
        LOG.debug("Reset " + getClass().getSimpleName());
    }

    public Settings getSettings() {
        return settings;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Named settings, with typed look-ups: a value stored as text is read as the type of the default value.
     */
    public static class Settings {

        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        synchronized void putAll(Map<String, ?> more) {
            values.putAll(more);
        }

        synchronized Object getRaw(String name) {
            return values.get(name);
        }

        /**
         * @return the setting as the type of the default value, or the default value when it is not set
         */
        @SuppressWarnings("unchecked")
        public <T> T get(String name, T defaultValue) {
            Object value = getRaw(name);
            if (value == null) {
                return defaultValue;
            }
            if (defaultValue == null || defaultValue.getClass().isInstance(value)) {
                return (T) value;
            }
            return (T) convert(value.toString().trim(), defaultValue);
        }

        /**
         * @return the setting as text, or the default value when it is not set
         */
        public String getString(String name, String defaultValue) {
            Object value = getRaw(name);
            return value != null ? value.toString() : defaultValue;
        }

        private static Object convert(String text, Object defaultValue) {
            if (defaultValue instanceof Boolean) {
                return Boolean.valueOf(text);
            }
            if (defaultValue instanceof Integer) {
                return Integer.valueOf(text);
            }
            if (defaultValue instanceof Long) {
                return Long.valueOf(text);
            }
            if (defaultValue instanceof Float) {
                return Float.valueOf(text);
            }
            if (defaultValue instanceof Double) {
                return Double.valueOf(text);
            }
            if (defaultValue instanceof String) {
                return text;
            }
            throw new IllegalArgumentException("Cannot read '" + text + "' as " + defaultValue.getClass().getName());
        }

        @Override
        public synchronized String toString() {
            return values.toString();
        }
    }

    /**
     * The parameters of a run: a value in the run's context comes before the setting of the same name.
     */
    public class Parameters {

        private Object lookup(String name, Map<String, Object> runContext) {
            Object value = runContext != null ? runContext.get(name) : null;
            return value != null ? value : settings.getRaw(name);
        }

        /**
         * @return the parameter as a sequence: an iterable or an array as it is, a text split at ';' or ',', an
         * empty sequence when it is not given
         */
        public Iterable<?> getIterable(String name, Map<String, Object> runContext) {
            Object value = lookup(name, runContext);
            if (value == null) {
                return Collections.emptyList();
            }
            if (value instanceof Iterable) {
                return (Iterable<?>) value;
            }
            if (value instanceof Object[]) {
                return Arrays.asList((Object[]) value);
            }
            List<String> items = new ArrayList<String>();
            for (String item : value.toString().split("[;,]")) {
                if (item.trim().length() > 0) {
                    items.add(item.trim());
                }
            }
            return items;
        }

        /**
         * @return the parameter as text, or the default value when it is not given
         */
        public String getString(String name, String defaultValue, Map<String, Object> runContext) {
            Object value = lookup(name, runContext);
            return value != null ? value.toString() : defaultValue;
        }

        /**
         * @return the setting as text, or the default value when it is not set
         */
        public String getParameter(String name, String defaultValue) {
            return settings.getString(name, defaultValue);
        }
    }

    /**
     * Where the plugin runs: the server it reports to.
     */
    public class Context {

        /**
         * @return the URL of the remote server API (the setting {@code Remote.url}), empty when not set
         */
        public String getServiceUrl() {
            return settings.getString(SERVICE_URL_SETTING, "");
        }
    }
}
