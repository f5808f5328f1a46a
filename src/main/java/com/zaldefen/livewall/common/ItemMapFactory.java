/*
 * Builds new ItemMapImpl instances, which are package-private, either empty or with a type set
 * through setType.
 */
package com.zaldefen.livewall.common;

public class ItemMapFactory {
    public static ItemMap create() {
        return new ItemMapImpl();
    }

    public static ItemMap create(ItemType type) {
        ItemMap map = new ItemMapImpl();
        map.setType(type);
        return map;
    }
}
