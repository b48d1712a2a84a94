package viewer.display;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes Java values as JSON text: maps as objects, collections and arrays as arrays, strings, numbers and booleans
 * as such, and any other object as a bean: an object of its readable properties and public fields, with its class
 * name under "class" (so that {@link com.quatetix.mscope.common.media.JsonBeanMapper} can make the bean again).
 * An object met again inside itself is written as null.
 */
public class JsonWriter {

    private static final Logger LOG = Logger.getLogger(JsonWriter.class);

    private final StringBuilder out = new StringBuilder();
    private final Map<Object, Object> open = new IdentityHashMap<Object, Object>();

    /**
     * @return the JSON text of the value
     */
    public String write(Object value) {
        out.setLength(0);
        open.clear();
        writeValue(value);
        return out.toString();
    }

    private void writeValue(Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof String || value instanceof Character) {
            writeString(value.toString());
        } else if (value instanceof Boolean) {
            out.append(value.toString());
        } else if (value instanceof Number) {
            writeNumber((Number) value);
        } else if (value instanceof Class) {
            writeString(((Class<?>) value).getName());
        } else if (value instanceof Enum) {
            writeString(((Enum<?>) value).name());
        } else if (open.containsKey(value)) {
            out.append("null");
        } else {
            open.put(value, value);
            try {
                if (value instanceof Map) {
                    writeMap((Map<?, ?>) value);
                } else if (value instanceof Collection) {
                    writeArray(((Collection<?>) value).toArray());
                } else if (value.getClass().isArray()) {
                    Object[] items = new Object[Array.getLength(value)];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = Array.get(value, i);
                    }
                    writeArray(items);
                } else {
                    writeBean(value);
                }
            } finally {
                open.remove(value);
            }
        }
    }

    private void writeNumber(Number number) {
        if ((number instanceof Double && (((Double) number).isNaN() || ((Double) number).isInfinite()))
                || (number instanceof Float && (((Float) number).isNaN() || ((Float) number).isInfinite()))) {
            out.append("null");
        } else {
            out.append(number.toString());
        }
    }

    private void writeMap(Map<?, ?> map) {
        out.append('{');
        boolean first = true;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            first = writeMember(String.valueOf(entry.getKey()), entry.getValue(), first);
        }
        out.append('}');
    }

    private void writeArray(Object[] items) {
        out.append('[');
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                out.append(',');
            }
            writeValue(items[i]);
        }
        out.append(']');
    }

    private void writeBean(Object bean) {
        out.append('{');
        boolean first = writeMember("class", bean.getClass(), true);
        try {
            BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
            for (PropertyDescriptor property : info.getPropertyDescriptors()) {
                Method getter = property.getReadMethod();
                if (getter == null || getter.getParameterTypes().length != 0) {
                    continue;
                }
                try {
                    first = writeMember(property.getName(), getter.invoke(bean), first);
                } catch (Exception e) {
                    LOG.debug("Property " + property.getName() + " of " + bean.getClass().getName() + " not written", e);
                }
            }
        } catch (IntrospectionException e) {
            LOG.warn("Cannot read the properties of " + bean.getClass().getName(), e);
        }
        for (Field field : bean.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    first = writeMember(field.getName(), field.get(bean), first);
                } catch (IllegalAccessException e) {
                    LOG.debug("Field " + field.getName() + " of " + bean.getClass().getName() + " not written", e);
                }
            }
        }
        out.append('}');
    }

    private boolean writeMember(String name, Object value, boolean first) {
        if (!first) {
            out.append(',');
        }
        writeString(name);
        out.append(':');
        writeValue(value);
        return false;
    }

    private void writeString(String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                case '\b':
                    out.append("\\b");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
