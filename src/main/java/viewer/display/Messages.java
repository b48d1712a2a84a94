package viewer.display;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.util.MessageFormatter;

/**
 * The texts of the viewer: looks keys up in the message bundles ({@code applicationResources},
 * {@code applicationConfiguration}, or those named by {@link #loadBundles}), first bundle first, and fills in
 * the arguments ({@link MessageFormat}).
 */
public final class Messages {

    private static final Logger LOG = Logger.getLogger(Messages.class);

    private static final String[] DEFAULT_BUNDLES = {"applicationResources", "applicationConfiguration"};

    private static final MessageFormatter FORMATTER = new MessageFormatter() {
        @Override
        public String format(String key, Object... params) {
            return get(key, params);
        }
    };

    /** Keys already reported missing, so that each is logged once. */
    private static final Set<String> MISSING = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private static volatile List<ResourceBundle> bundles;

    private Messages() {
    }

    /**
     * Replaces the bundles in use by the named ones, in the given language (a language tag such as "en"; the
     * default locale when empty). A bundle that cannot be found is logged and left out.
     */
    public static synchronized void loadBundles(String language, String[] names) {
        Locale locale = language == null || language.trim().length() == 0
            ? Locale.getDefault() : Locale.forLanguageTag(language.trim());
        List<ResourceBundle> loaded = new ArrayList<ResourceBundle>(names.length);
        for (String name : names) {
            try {
                loaded.add(ResourceBundle.getBundle(name, locale));
            } catch (MissingResourceException e) {
                LOG.error("Message bundle " + name + " not found", e);
            }
        }
        bundles = loaded;
        MISSING.clear();
    }

    /**
     * @return the text of the key with the arguments filled in; the text as it stands when there are no arguments;
     * an empty string when no bundle has the key
     */
    public static String get(String key, Object... args) {
        String pattern = lookup(key);
        if (pattern == null) {
            if (MISSING.add(key)) {
                LOG.warn("No message for key '" + key + "'");
            }
            return "";
        }
        return fill(pattern, args);
    }

    /**
     * @return the text of the key with the arguments filled in, or the given default when no bundle has the key
     */
    public static String getMessageWithDefault(String key, String defaultValue, Object... args) {
        String pattern = lookup(key);
        return pattern == null ? defaultValue : fill(pattern, args);
    }

    /**
     * @return a formatter that formats through {@link #get}
     */
    public static MessageFormatter getFormatter() {
        return FORMATTER;
    }

    private static String fill(String pattern, Object[] args) {
        if (args == null || args.length == 0) {
            return pattern;
        }
        return MessageFormat.format(pattern, args);
    }

    private static String lookup(String key) {
        List<ResourceBundle> current = bundles;
        if (current == null) {
            loadBundles(null, DEFAULT_BUNDLES);
            current = bundles;
        }
        for (ResourceBundle bundle : current) {
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        return null;
    }
}
