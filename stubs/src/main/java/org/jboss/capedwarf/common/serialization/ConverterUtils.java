/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.common.serialization;

/**
 * Parses a string into a value of a simple type.
 */
public final class ConverterUtils {
    private ConverterUtils() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T toValue(Class<T> type, String value) {
        Object result;
        if (type == String.class || type == Object.class)
            result = value;
        else if (type == Long.class || type == long.class)
            result = Long.valueOf(value);
        else if (type == Integer.class || type == int.class)
            result = Integer.valueOf(value);
        else if (type == Boolean.class || type == boolean.class)
            result = Boolean.valueOf(value);
        else if (type == Double.class || type == double.class)
            result = Double.valueOf(value);
        else if (type == Float.class || type == float.class)
            result = Float.valueOf(value);
        else if (type == Short.class || type == short.class)
            result = Short.valueOf(value);
        else if (type.isEnum())
            result = Enum.valueOf((Class<? extends Enum>) type, value);
        else
            throw new IllegalArgumentException("Unsupported type: " + type.getName());
        return (T) result;
    }
}
