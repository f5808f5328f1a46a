/*
 * Moves a wall item back and forth along x and along y, each axis on its own, and turns an axis
 * around when the distance travelled on it reaches its limit. Each tick adds the speeds to the
 * travel counters, reverses any axis that has reached its distance, and then moves the item by the
 * current speeds.
 */
package com.zaldefen.livewall.client.graphics.transformer;

import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemMapFactory;
import com.zaldefen.livewall.common.ItemType;

public class StraightLineTravelTransformer extends WallItemTransformer {

    private int xSpeed;

    private int ySpeed;

    private int xDistance;

    private int yDistance;

    private int xTraveled;

    private int yTraveled;

    public StraightLineTravelTransformer(WallItem wallItem, int xSpeed, int xDistance, int ySpeed, int yDistance) {
        super(wallItem);
        this.xSpeed = xSpeed;
        this.ySpeed = ySpeed;
        this.xDistance = xDistance;
        this.yDistance = yDistance;
    }

    @Override
    public void executeTransformationStep() {
        xTraveled += xSpeed;
        yTraveled += ySpeed;
        // The reversal happens before the move. With speed 5 and distance 20, the item moves +5 on
        // three ticks, then -5 on four ticks, then +5 on four ticks, so it swings between offsets
        // -5 and +15 from where it started. A distance of 0 reverses the axis on every tick.
        if (Math.abs(xTraveled) >= xDistance) {
            xSpeed = -xSpeed;
            xTraveled = 0;
        }
        if (Math.abs(yTraveled) >= yDistance) {
            ySpeed = -ySpeed;
            yTraveled = 0;
        }
        // The moves are relative, so the item's position builds up across ticks instead of being
        // computed from a fixed origin.
        wallItem.moveItem(xSpeed, ySpeed);
    }

    @Override
    public ItemMap getSerializedTransformer() {
        ItemMap params = ItemMapFactory.create(ItemType.StraightLineTravelTransformer);
        params.put("xSpeed", String.valueOf(xSpeed));
        params.put("xDistance", String.valueOf(xDistance));
        params.put("ySpeed", String.valueOf(ySpeed));
        params.put("yDistance", String.valueOf(yDistance));
        return params;
    }

    @Override
    public void rescale(double factor) {
        //nothing to do
    }

    @Override
    public WallItemTransformer makeCopy() {
        StraightLineTravelTransformer ret = new StraightLineTravelTransformer(wallItem, xSpeed, xDistance,
                ySpeed, yDistance);
        // The copy also gets the current speeds, which may already be reversed, so it goes on in
        // the same direction and phase.
        ret.xTraveled = xTraveled;
        ret.yTraveled = yTraveled;
        return ret;
    }

}
