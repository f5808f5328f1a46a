package com.zaldefen.livewall.client.graphics;

import android.graphics.Canvas;

/**
 * the abstract class for all the renderer of different wall items
 *
 */
public abstract class WallItemRenderer<W extends WallItem> {
    protected W wallItem;

    /**
     * The item is stored as given, not copied, and render draws it.
     */
    public WallItemRenderer(W wallItem) {
        this.wallItem = wallItem;
    }

    public abstract void render(Canvas canvas);
}
