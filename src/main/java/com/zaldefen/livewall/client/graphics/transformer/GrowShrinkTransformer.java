/*
 * Switches a text item's size back and forth between its current size and a stored other size on a
 * timed cycle. Each tick first counts down the initial delay and then a pause counter; when both
 * reach zero the sizes swap and the counter is reloaded from the two pause lengths in turn.
 * rescale keeps the stored size in step when the item is scaled.
 */
package com.zaldefen.livewall.client.graphics.transformer;

import com.zaldefen.livewall.client.graphics.TextWallItem;
import com.zaldefen.livewall.common.ItemMap;

public class GrowShrinkTransformer extends WallItemTransformer<TextWallItem> {

    private final int firstPause;

    private final int secondPause;

    private final int initialDelay;

    private int delayCounter;

    private int pauseCounter;

    private int nextSize;

    private boolean pauseSwitcher;

    public GrowShrinkTransformer(TextWallItem wallItem, int firstPause, int secondPause, int initialDelay, int alterSize) {
        super(wallItem);
        this.firstPause = firstPause;
        this.secondPause = secondPause;
        this.initialDelay = initialDelay;
        delayCounter = initialDelay;
        pauseCounter = firstPause;
        nextSize = alterSize;
    }

    @Override
    public void executeTransformationStep() {
        if (delayCounter > 0) {
            delayCounter--;
        } else if (pauseCounter > 0) {
            pauseCounter--;
        } else {
            pauseSwitcher = !pauseSwitcher;
            // With firstPause 3, secondPause 5 and delay d, swaps happen at ticks d+4, d+9 and
            // d+14, so the gaps switch between secondPause and firstPause+2 ticks.
            pauseCounter = pauseSwitcher ? secondPause - 1 : firstPause + 1;
            //have to switch sizes
            int temp = wallItem.getSize();
            wallItem.setSize(nextSize);
            // The size that was just replaced becomes the next target, so two swaps bring back the
            // original size.
            nextSize = temp;
        }
    }

    @Override
    public ItemMap getSerializedTransformer() {
        //FIXME - implement serialization
        return null;
    }

    @Override
    public void rescale(double factor) {
        //scale next size
        nextSize = (int) (nextSize * factor);
    }

    @Override
    public GrowShrinkTransformer makeCopy() {
        // The current nextSize becomes the copy's other size, while the delay and pause counters
        // start again from the constructor values.
        return new GrowShrinkTransformer(wallItem, firstPause, secondPause, initialDelay, nextSize);
    }

}
