/*
 * Swaps a text item's text color and bubble color on a timed cycle, with one
 * executeTransformationStep call per tick. The initial delay is counted down first, then the pause
 * ticks, and each swap reloads the pause counter, switching between the two pause lengths.
 * makeCopy starts the cycle again from the constructor values and works on the same wall item.
 */
package com.zaldefen.livewall.client.graphics.transformer;

import com.zaldefen.livewall.client.graphics.TextWallItem;
import com.zaldefen.livewall.common.ItemMap;

public class ColorTransformer extends WallItemTransformer<TextWallItem> {

    private final int firstPause;

    private final int secondPause;

    private final int initialDelay;

    private int delayCounter;

    private int pauseCounter;

    private boolean pauseSwitcher;

    public ColorTransformer(TextWallItem wallItem, int firstPause, int secondPause, int initialDelay) {
        super(wallItem);
        this.firstPause = firstPause;
        this.secondPause = secondPause;
        this.initialDelay = initialDelay;
        delayCounter = initialDelay;
        // The first swap comes firstPause+1 ticks after the delay ends, because this counter is
        // loaded without the minus one used on later reloads.
        pauseCounter = firstPause;
    }

    @Override
    public void executeTransformationStep() {
        if (delayCounter > 0) {
            delayCounter--;
        } else if (pauseCounter > 0) {
            pauseCounter--;
        } else {
            // pauseSwitcher starts false, so the first reload uses secondPause.
            pauseSwitcher = !pauseSwitcher;
            // With delay d, firstPause 3 and secondPause 5, swaps happen at steps d+4, d+9 and
            // d+12. The gaps alternate between secondPause and firstPause steps.
            pauseCounter = pauseSwitcher ? secondPause - 1 : firstPause - 1;
            //have to switch colors
            int temp = wallItem.getColor();
            wallItem.setColor(wallItem.getBubbleColor());
            wallItem.setBubbleColor(temp);
        }
    }

    @Override
    public ItemMap getSerializedTransformer() {
        //FIXME - implement serialization
        return null;
    }

    @Override
    public void rescale(double factor) {
        //nothing to do
    }

    @Override
    public ColorTransformer makeCopy() {
        // The counters are not copied: the copy begins again with the initial delay and changes
        // the same item.
        return new ColorTransformer(wallItem, firstPause, secondPause, initialDelay);
    }

}
