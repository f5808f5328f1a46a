/*
 * A wall action that asks for the item named by itemRef to be removed from one wall; itemRef
 * travels through ItemMap under the "itemRef" key.
 */
package com.zaldefen.livewall.client.graphics;

import com.zaldefen.livewall.common.ItemMap;

public class RemoveItemWallAction extends WallAction {
    private String itemRef;

    /**
     * Leaves itemRef null until fromSerializedItem fills it.
     */
    public RemoveItemWallAction() {
    }

    public RemoveItemWallAction(String itemRef, Long wallId) {
        super(Type.REMOVE_ITEM, wallId);
        // A null wallId is rejected after the parent has been built.
        if (wallId == null) {
            throw new IllegalArgumentException("wallId == null");
        }
        this.itemRef = itemRef;
    }

    public String getItemRef() {
        return itemRef;
    }

    @Override
    public ItemMap getSerializedItem() {
        ItemMap map = super.getSerializedItem();
        map.put("itemRef", itemRef);
        return map;
    }

    @Override
    public void fromSerializedItem(ItemMap map) {
        super.fromSerializedItem(map);
        Object val = map.get("itemRef");
        // A missing itemRef is rejected; any other value is stored as its string form.
        if (val == null) {
            throw new IllegalArgumentException("itemRef == null");
        }
        itemRef = String.valueOf(val);
    }
}
