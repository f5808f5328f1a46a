/*
 * A wall message that adds a ContentInfo and a free-form ItemMap of fields to the wall id and type
 * from MessageInfo. The type is kept in the map's "type" entry, since getType and setType are
 * overridden to use the map. Writing puts the inherited fields, then the content, then every map
 * entry at the top level of the same JSON object, turning nested collections and maps into JSON
 * arrays and objects. Reading rebuilds the map from every top-level key, so wallId, type and
 * content also show up as map entries.
 */
package com.zaldefen.livewall.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends MessageInfo implements JSONAware {
    private ContentInfo content;

    // Setting this one directly might lead to inconsistent state
    private ItemMap map = ItemMapFactory.create();

    public Message() {
        super();
    }

    /**
     * Copies the given entries, including any "type" string, into the map; the type is parsed only
     * when first asked for.
     */
    public Message(Map<String, Object> params) {
        map.putAll(params);
    }

    public ItemType getType() {
        return map.getType();
    }

    public void setType(ItemType type) {
        map.setType(type);
    }

    public ContentInfo getContent() {
        return content;
    }

    public void setContent(ContentInfo content) {
        this.content = content;
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    public ItemMap asMap() {
        return map;
    }

	public void writeJSONObject(JSONObject jsonObject) throws JSONException {
		super.writeJSONObject(jsonObject);
		JSONUtils.writeObject(jsonObject, "content", content);
		// Map entries go last, so the map's "type" name overwrites the "type" key the superclass
		// wrote, and an entry keyed wallId or content replaces those as well.
		toMap(jsonObject, map);
	}

	public void readJSONObject(JSONObject jsonObject) throws JSONException {
		super.readJSONObject(jsonObject);
		content = JSONUtils.readObject(jsonObject, "content", ContentInfo.class);
		// Replaces the map with a fresh one holding every top-level key, so any cached type is
		// dropped and re-derived from the "type" entry.
		map = asMap(jsonObject);
	}

    @SuppressWarnings("unchecked")
    protected Object toValue(Object o) throws JSONException {
        if (o instanceof Collection) {
            o = toArray((Collection<Object>) o);
        } else if (o instanceof Map) {
            o = toMap((Map<Object, Object>) o);
        }
        return o;
    }

    protected JSONArray toArray(Collection<Object> collection) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object obj : collection) {
            array.put(toValue(obj));
        }
        return array;
    }

    protected JSONObject toMap(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        toMap(json, map);
        return json;
    }

    protected void toMap(JSONObject json, Map<?, ?> map) throws JSONException {
        // Keys are turned into strings with toString, so a null key throws NullPointerException.
        for (Map.Entry<?, ?> e : map.entrySet())
            json.put(e.getKey().toString(), toValue(e.getValue()));
    }

	/**
	 * Inverse of toValue: JSON arrays become LinkedLists and JSON objects become ItemMaps,
	 * recursively; for example {"a":[1,{"b":2}]} becomes a map whose "a" is a list holding 1 and a
	 * map with "b" set to 2.
	 */
	protected static Object asValue(Object o) throws JSONException {
		if (o instanceof JSONArray) {
			JSONArray array = (JSONArray) o;
			o = asList(array);
		} else if (o instanceof JSONObject) {
			JSONObject obj = (JSONObject) o;
			o = asMap(obj);
		}
		return o;
	}

	/**
	 * Its type is not parsed here, only on the first getType call.
	 */
	protected static ItemMap asMap(final JSONObject obj) throws JSONException {
		final ItemMap ret = new ItemMapImpl();
		final Iterator<String> it = obj.keys();
		while (it.hasNext()) {
			final String key = it.next();
			final Object val = asValue(obj.get(key));
			ret.put(key, val);
		}
		return ret;
	}

	protected static List asList(final JSONArray obj) throws JSONException {
		final List ret = new LinkedList();
		final int len = obj.length();
		for (int i = 0; i < len; i++) {
			final Object val = asValue(obj.get(i));
			ret.add(val);
		}
		return ret;
	}

    public String toString() {
        return String.valueOf(map);
    }
}
