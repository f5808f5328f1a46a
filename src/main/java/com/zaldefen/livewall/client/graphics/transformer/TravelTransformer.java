/*
 * Moves a wall item back and forth along x at a fixed speed and reverses after the distance
 * travelled reaches the limit. Each tick it also adds a small vertical move taken from the sine of
 * the travel count. Serialization writes out the speed, the distance and the current progress.
 */
package com.zaldefen.livewall.client.graphics.transformer;

import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemMapFactory;
import com.zaldefen.livewall.common.ItemType;

public class TravelTransformer extends WallItemTransformer {

    private int speed;

    private int sinY;

    private int distance;

    private int traveled;

    public TravelTransformer(WallItem wallItem, int speed, int distance) {
        super(wallItem);
        this.speed = speed;
        this.distance = distance;

    }

    @Override
    public void executeTransformationStep() {
        // The counter goes back to zero at each reversal, so it always counts from the last turn.
        traveled += speed;
        if (Math.abs(traveled) >= distance) {
            speed = -speed;
            traveled = 0;
        }
        // Math.sin takes radians, so the whole-number count gives an irregular offset between -10
        // and 10: for example, traveled 3 gives (int) 1.41, which is 1.
        sinY = (int) (Math.sin(traveled) * 10);
        // Both values are relative moves, so the vertical offsets add up over ticks instead of
        // tracing a fixed wave.
        wallItem.moveItem(speed, sinY);
    }

    @Override
    public ItemMap getSerializedTransformer() {
        ItemMap params = ItemMapFactory.create(ItemType.TravelTransformer);
        params.put("speed", String.valueOf(speed));
        params.put("distance", String.valueOf(distance));
        params.put("traveled", String.valueOf(traveled));
        params.put("sinY", String.valueOf(sinY));
        return params;
    }

    @Override
    public void rescale(double factor) {
        //nothing to do
    }

    @Override
    public WallItemTransformer makeCopy() {
        TravelTransformer ret = new TravelTransformer(wallItem, speed, distance);
        ret.traveled = traveled;
        // The copy goes on with the current direction, progress and last vertical offset.
        ret.sinY = sinY;
        return ret;
    }

    public static TravelTransformer fromMap(ItemMap itemAsMap) {
        throw new IllegalStateException("Missing impl?!");
    }

}
