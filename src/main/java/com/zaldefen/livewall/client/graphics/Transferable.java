package com.zaldefen.livewall.client.graphics;

import com.zaldefen.livewall.common.ItemMap;

/**
 * Serializable entity with support for (de)serialization into an intermediate format
 */
public interface Transferable {
    ItemMap getSerializedItem();

    /**
     * Fills an existing instance from a map of the getSerializedItem form.
     */
    void fromSerializedItem(ItemMap map);

    public String getUUID();
}
