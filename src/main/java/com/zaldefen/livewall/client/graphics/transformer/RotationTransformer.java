/*
 * Spins a wall item by a fixed step each tick. After each full turn it pauses for a given number
 * of wall-clock milliseconds before turning again. The angle, the pause flag and the pause start
 * time carry over between ticks, and makeCopy copies them so that a copy goes on in the middle of
 * the cycle.
 */
package com.zaldefen.livewall.client.graphics.transformer;

import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemMapFactory;
import com.zaldefen.livewall.common.ItemType;

public class RotationTransformer extends WallItemTransformer {

    private int step;

    private int pause;

    private int angle;

    private long startPauseTime;

    private boolean isInPause;

    public RotationTransformer(WallItem wallItem, int step, int pause) {
        super(wallItem);
        this.step = step;
        this.pause = pause;
    }

    @Override
    public void executeTransformationStep() {
        if (isInPause) {
            long timer = System.currentTimeMillis();
            // During the pause the angle field is set to 0 but the item is not updated, so the
            // item keeps the angle it was given on the tick that wrapped.
            if (timer - startPauseTime <= pause) {
                angle = 0;
                return;
            } else {
                isInPause = false;
            }
        }
        angle += step;
        // With a step of 50, an angle of 350 becomes 400 and wraps to 40, which is applied and
        // starts the pause; after the pause the next turn starts from 0.
        if (angle >= 360) {
            angle %= 360;
            isInPause = true;
            startPauseTime = System.currentTimeMillis();
        }
        wallItem.setAngle(angle);
    }

    @Override
    public ItemMap getSerializedTransformer() {
        ItemMap params = ItemMapFactory.create(ItemType.RotationTransformer);
        // Step and pause are stored as strings.
        params.put("step", String.valueOf(step));
        params.put("pause", String.valueOf(pause));
        return params;
    }

    @Override
    public void rescale(double factor) {
        //nothing to do
    }

    @Override
    public WallItemTransformer makeCopy() {
        RotationTransformer ret = new RotationTransformer(wallItem, step, pause);
        ret.angle = angle;
        ret.startPauseTime = startPauseTime;
        ret.isInPause = isInPause;
        return ret;
    }

}
