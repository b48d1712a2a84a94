package viewer.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The settings of a scanner, read with defaults. Values may refer to variables as {@code ${name}}, replaced when
 * a variable map is given; a list setting holds its values separated by {@code ;}.
 */
public class ScanConfig {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

    private final Map<String, Object> settings;

    public ScanConfig(Map<String, Object> settings) {
        this.settings = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(settings));
    }

    /**
     * @return the setting, or the default when it is not set
     */
    public String get(String key, String defaultValue) {
        Object value = settings.get(key);
        return value != null ? value.toString().trim() : defaultValue;
    }

    /**
     * @return the setting with its variables replaced, or the default (with its variables replaced)
     */
    public String get(String key, String defaultValue, Map variables) {
        String value = get(key, defaultValue);
        return value != null ? substitute(value, variables) : null;
    }

    /**
     * @return the setting read as a number, or the default when it is not set
     * @throws NumberFormatException when the setting is not a number
     */
    public Integer get(String key, Integer defaultValue) {
        String value = get(key, (String) null);
        return value == null || value.isEmpty() ? defaultValue : Integer.valueOf(value);
    }

    /**
     * @return the setting read as a flag ({@code true} in any case, else false), or the default when it is not set
     */
    public Boolean get(String key, Boolean defaultValue) {
        String value = get(key, (String) null);
        return value == null || value.isEmpty() ? defaultValue : Boolean.valueOf(value);
    }

    /**
     * @return the values of a list setting with their variables replaced; none when it is not set
     */
    public Iterable<String> getValues(String key, Map variables) {
        List<String> values = new ArrayList<String>();
        String value = get(key, (String) null);
        if (value != null) {
            for (String part : value.split(";")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    values.add(substitute(trimmed, variables));
                }
            }
        }
        return values;
    }

    private static String substitute(String value, Map variables) {
        if (variables == null || variables.isEmpty()) {
            return value;
        }
        Matcher matcher = VARIABLE.matcher(value);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object replacement = variables.get(matcher.group(1));
            matcher.appendReplacement(result,
                    Matcher.quoteReplacement(replacement != null ? replacement.toString() : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
