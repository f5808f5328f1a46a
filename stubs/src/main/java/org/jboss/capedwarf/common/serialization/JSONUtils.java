/* Replaces the capedwarf library (not served by any registry): only the members this app calls. */
package org.jboss.capedwarf.common.serialization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for JSONAware classes: enums by name, nested objects, and arrays of objects.
 * Null values are left out.
 */
public final class JSONUtils {
    private JSONUtils() {
    }

    public static void writeEnum(JSONObject json, String key, Enum<?> value) throws JSONException {
        if (value != null)
            json.put(key, value.name());
    }

    public static <T extends Enum<T>> T readEnum(JSONObject json, String key, T defaultValue, Class<T> type) throws JSONException {
        String name = json.optString(key, null);
        return name == null ? defaultValue : Enum.valueOf(type, name);
    }

    public static void writeObject(JSONObject json, String key, JSONAware value) throws JSONException {
        if (value != null)
            json.put(key, toJSON(value));
    }

    public static <T extends JSONAware> T readObject(JSONObject json, String key, Class<T> type) throws JSONException {
        JSONObject child = json.optJSONObject(key);
        return child == null ? null : fromJSON(child, type);
    }

    public static void writeObjects(JSONObject json, String key, Collection<? extends JSONAware> values) throws JSONException {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (JSONAware value : values)
                array.put(toJSON(value));
        }
        json.put(key, array);
    }

    /**
     * Gives a mutable list, empty when the key is absent.
     */
    public static <T extends JSONAware> List<T> readObjects(JSONObject json, String key, Class<T> type) throws JSONException {
        List<T> list = new ArrayList<T>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                list.add(fromJSON(array.getJSONObject(i), type));
        }
        return list;
    }

    static JSONObject toJSON(JSONAware value) throws JSONException {
        JSONObject json = new JSONObject();
        value.writeJSONObject(json);
        return json;
    }

    static <T extends JSONAware> T fromJSON(JSONObject json, Class<T> type) throws JSONException {
        T instance;
        try {
            instance = type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
        instance.readJSONObject(json);
        return instance;
    }
}
