/*
 * Wraps a whole WallItem in a REPLACE_ITEM action and carries it as a nested map under the "item"
 * key.
 */
package com.zaldefen.livewall.client.graphics;

import com.zaldefen.livewall.common.ItemMap;

public class UpdateAction extends WallAction {
    private WallItem item;

    public UpdateAction(WallItem item) {
        // No wall id is given for replacements.
        super(Type.REPLACE_ITEM, null);
        this.item = item;
    }

    @Override
    public ItemMap getSerializedItem() {
        ItemMap map = super.getSerializedItem();
        map.put("item", item.getSerializedItem());
        return map;
    }

    @Override
    public void fromSerializedItem(ItemMap map) {
        super.fromSerializedItem(map);
        Object val = map.get("item");
        if (val == null) {
            throw new IllegalArgumentException("item == null");
        }
        // A missing item is rejected; the value must be a nested ItemMap, from which
        // WallItem.fromMap rebuilds the item.
        item = WallItem.fromMap((ItemMap) val);
    }
}
