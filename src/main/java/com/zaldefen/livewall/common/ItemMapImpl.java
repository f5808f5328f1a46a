/*
 * A HashMap that keeps its ItemType both as a cached field and as the name string under the "type"
 * entry.
 */
package com.zaldefen.livewall.common;

import java.util.HashMap;

import org.jboss.capedwarf.common.serialization.ConverterUtils;

class ItemMapImpl extends HashMap<String, Object> implements ItemMap {
    private ItemType type;

    public ItemType getType() {
        // The cache is filled lazily from the "type" entry, and valueOf throws
        // IllegalArgumentException for a name that is not an ItemType; once cached, later changes
        // to the entry are not seen.
        if (type == null) {
            Object value = get("type");
            type = (value != null ? ItemType.valueOf(value.toString()) : null);
        }
        return type;
    }

    public void setType(ItemType type) {
        // A null type clears only the cache and leaves any existing "type" entry, which getType
        // then reads back.
        if (type != null) {
            put("type", type.name());
        }
        this.type = type;
    }

    public ItemType getRequiredType() {
        ItemType it = getType();
        if (it == null)
            throw new IllegalArgumentException("Missing type parameter: " + this);
        return it;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        try {
            Object value = get(key);
            if (value != null) {
                // Converts through the value's string form, so a stored 42 is passed on as "42";
                // any failure is rethrown as IllegalArgumentException.
                value = ConverterUtils.toValue(type, value.toString());
            }
            return (T) value;
        } catch (Throwable t) {
            throw new IllegalArgumentException(t);
        }
    }
}
