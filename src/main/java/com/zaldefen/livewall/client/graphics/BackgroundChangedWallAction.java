/*
 * Carries a wall's new background path as a BACKGROUND_CHANGED action. Serialization adds a "path"
 * entry to the base WallAction map, and deserialization requires that entry back.
 */
package com.zaldefen.livewall.client.graphics;

import com.zaldefen.livewall.common.ItemMap;

public class BackgroundChangedWallAction extends WallAction {
    private String path;

    public BackgroundChangedWallAction() {
    }

    public BackgroundChangedWallAction(Long wallId, String path) {
        super(Type.BACKGROUND_CHANGED, wallId);
        // The null check runs only after the super call has already received the wallId.
        if (wallId == null)
            throw new IllegalArgumentException("wallId == null");
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public ItemMap getSerializedItem() {
        ItemMap params = super.getSerializedItem();
        params.put("path", path);
        return params;
    }

    @Override
    public void fromSerializedItem(ItemMap m) {
        super.fromSerializedItem(m);

        Object o = m.get("path");
        if (o == null)
            throw new IllegalArgumentException("path == null");
        // String.valueOf turns any non-null stored value into its string form, so a non-string
        // entry is accepted.
        this.path = String.valueOf(o);
    }
}
