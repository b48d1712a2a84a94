package com.quatetix.mscope.common.media;

import viewer.display.JsonReader;
import viewer.display.JsonWriter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

/**
 * Maps bean objects to and from JSON strings.
 *
 * 
 */
public class JsonBeanMapper {
    private final static Logger log = Logger.getLogger(JsonBeanMapper.class);
    /** The packages whose classes a JSON document may name: mScope's own beans. */
    private static final List<String> BEAN_PACKAGES = Arrays.asList("com.quatetix.mscope.", "viewer.");

    /**
     * Populate a java bean with data from the json map
     *
     * @param bean instance created from json
     * @param jsonMap json map containing elements to set
     */
    private static void populateBean(Object bean, Map jsonMap) {
        // drop the class marker so it is not copied as a property
        extractClassName(jsonMap);

        for (Object key: jsonMap.keySet()) {
            Object value = jsonMap.get(key);
            try {
                if (value instanceof Map) {
                    BeanUtils.copyProperty(bean, key.toString(), mapToObject((Map) value));
                } else if (value instanceof List) {
                    BeanUtils.copyProperty(bean, key.toString(), convertValue(value));
                } else {
                    BeanUtils.copyProperty(bean, key.toString(), value);
                }
            } catch (Exception e) {
                // Swallow the exception and try populating public fields instead
                if (!(value instanceof Collection)) {
                    try {
                        Field f = bean.getClass().getField(key.toString());
                        f.set(bean, value);
                    } catch(Exception fe) {
                        // swallow
                    }
                }
            }
        }
    }
    
    private static String extractClassName(Map jsonMap) {
        String className = (String) jsonMap.get("class");

        if (className != null) {
            if (className.indexOf("class ") == 0) {
                className = className.substring("class ".length());
            }
            jsonMap.remove("class");
            return className;
        }

        return null;
    }

    public static List parseList(String json){
        return (List)new JsonReader().read(json);
    }
    public static Object parseObject(String json) throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        return convertValue(new JsonReader().read(json));
    }

    private static Object convertValue(Object value) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (null == value) return value;

        if (value instanceof Map) {
            value = mapToObject((Map)value);
        } else if (value instanceof List) {
            List copy = (List)value;
            value = new ArrayList<Object>();
            for (Object obj: copy) {
                if (obj instanceof Map) {
                    ((List)value).add(mapToObject((Map)obj));
                } else if (obj instanceof List) {
                    ((List)value).add(convertValue(obj));
                } else {
                    ((List) value).add(obj);
                }
            }
        }

        return value;
    }

    /**
     * Convert a Map containing the key/values of the class data to the object
     * that it represents.
     *
     * @param value data
     * @return Object value for the map passed in
     * @throws ClassNotFoundException if the class does not exist in the runtime, or is not one of mScope's
     * @throws IllegalAccessException The caller does not have the right to
     *            the class
     * @throws InstantiationException unable to instantiate the object
     */
    public static Object mapToObject(Map value) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Object obj;
        String className;

        if (value == null) return value;
        if ((className = extractClassName(value)) != null) {
                if (!isBeanClass(className)) {
                    throw new ClassNotFoundException("Not an mScope class: " + className);
                }
                obj = Class.forName(className).newInstance();
                populateBean(obj, value);
                return obj;
        }
        return value;
    }
    
    private static boolean isBeanClass(String className) {
        for (String prefix : BEAN_PACKAGES) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Convert a given Object into a string
     *
     * @param obj Object to convert into a string
     * @return json string
     */
    public static String toJson(Object obj) {
        return new JsonWriter().write(obj);
    }

}
