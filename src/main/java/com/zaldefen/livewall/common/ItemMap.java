/*
 * A string-keyed map of message fields that also exposes its ItemType and a typed lookup.
 */
package com.zaldefen.livewall.common;

import java.util.Map;

public interface ItemMap extends Map<String, Object> {
    ItemType getType();

    void setType(ItemType type);

    ItemType getRequiredType();

    <T> T get(String key, Class<T> type);
}
