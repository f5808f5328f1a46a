/*
 * Base class for per-tick animations of a wall item. Subclasses change the item in
 * executeTransformationStep, export their settings as an ItemMap, adjust to rescaling and copy
 * themselves. fromMap passes a map to a subclass factory according to the map's required type.
 */
package com.zaldefen.livewall.client.graphics.transformer;

import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemType;

/**
 * Subclasses execute transformation steps on wall items
 */
public abstract class WallItemTransformer<W extends WallItem> {

    /**
     * Subclasses read and change this item directly on each step.
     */
    protected W wallItem;

    protected WallItemTransformer() {
        //for subclasses restored from a serialized map
    }

    public WallItemTransformer(W wallItem) {
        this.wallItem = wallItem;
    }

    public W getWallItem() {
        return wallItem;
    }

    public void setWallItem(W wallItem) {
        this.wallItem = wallItem;
    }

    public abstract void executeTransformationStep();

    public abstract ItemMap getSerializedTransformer();

    public abstract void rescale(double factor);

    public abstract WallItemTransformer makeCopy();

    /**
     * Each value is scaled and then rounded: 10.4 at a factor of 2 becomes 21.
     */
    public void scaleOriginalCoordinates(float[] coords) {
        for (int i = 0; i < coords.length; i++) {
            coords[i] = Math.round(coords[i] * WallPainter.scaleFactor);
        }
    }

    public static WallItemTransformer fromMap(ItemMap itemAsMap) {
        ItemType itemType = itemAsMap.getRequiredType();
        // Only the PathTravelTransformer and TravelTransformer types are passed on; any other
        // type, such as rotation or straight-line maps, gives null.
        return itemType == ItemType.PathTravelTransformer ? PathTravelTransformer.fromMap(itemAsMap) :
                itemType == ItemType.TravelTransformer ? TravelTransformer.fromMap(itemAsMap) :
                        null;
    }

}
