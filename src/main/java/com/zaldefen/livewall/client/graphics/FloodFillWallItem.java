/*
 * A wall item that records a seed point and a fill color, and recolors the connected region of
 * matching pixels when given the wall bitmap. It has no bounds and is never selectable, and the
 * resize and move hooks do nothing. Rescaling, moving and copying all build new instances that
 * keep the local flag, while createOriginalItem maps the point back by WallPainter.scaleFactor.
 */
package com.zaldefen.livewall.client.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zaldefen.livewall.client.util.LinearFloodFiller;
import com.zaldefen.livewall.client.util.MemoryInspector;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemType;

public class FloodFillWallItem extends WallItem {

    protected FloodFillWallItem() {
    }


    public FloodFillWallItem(long wallId, String uuid, int x, int y, int color, String ownerId) {
        // The public constructor always marks the item as local. The protected overload lets
        // copies keep the flag of the item they came from.
        super(wallId, uuid, null, x, y, 0, color, ownerId, true, null);
    }

    protected FloodFillWallItem(long wallId, String uuid, int x, int y, int color, String ownerId, boolean local) {
        super(wallId, uuid, null, x, y, 0, color, ownerId, local, null);
    }

    @Override
    public WallItem createOriginalItem() {
        // Dividing by the scale factor maps the screen point back to unscaled coordinates,
        // truncated toward zero. The public constructor used here marks the result as local.
        int originalX = (int) (getX() / WallPainter.scaleFactor);
        int originalY = (int) (getY() / WallPainter.scaleFactor);

        return new FloodFillWallItem(getWallId(), getUUID(), originalX, originalY, getColor(), getOwnerId());
    }

    /**
     * Drawing on a Canvas does nothing, because the fill only happens through draw(Bitmap).
     */
    @Override
    public void draw(Canvas canvas) {
    }

    public void draw(Bitmap canvasBitmap) {
        // Only seed points inside the bitmap are filled.
        if (getX() >= 0 && getY() >= 0 && canvasBitmap.getWidth() > getX() && canvasBitmap.getHeight() > getY()) {
            // The pixel at the seed point sets the color to replace, so the fill spreads only over
            // connected pixels close to it.
            int targetColor = canvasBitmap.getPixel(getX(), getY());

            // The fill is skipped entirely when memory is very low, leaving the bitmap unchanged.
            if (!MemoryInspector.isRunningVeryLowOnMemory(""))
            {
                LinearFloodFiller ff = new LinearFloodFiller(canvasBitmap, targetColor, getColor());
                ff.setTolerance(10);
                ff.floodFill(getX(), getY());
            }
        }
    }

    @Override
    public WallItem rescale(float f) {
        // Scaled coordinates are truncated to int, so rescaling by f and then by 1/f may not give
        // back the original point.
        return new FloodFillWallItem(getWallId(), getUUID(), (int) (getX() * f), (int) (getY() * f), getColor(), getOwnerId(), isLocal());
    }

    @Override
    public WallItem move(float dx, float dy) {
        return new FloodFillWallItem(getWallId(), getUUID(), (int) (getX() + dx), (int) (getY() + dy), getColor(), getOwnerId(), isLocal());
    }

    @Override
    public void resizeAndMoveItem(int e1x, int e2x) {
        // do nothing
    }

    @Override
    public void resizeItem(int e1x) {
        // do nothing
    }

    @Override
    public void moveItem(int e2x, int e2y) {
        // do nothing
    }

    @Override
    public WallItem makeCopy() {
        return new FloodFillWallItem(getWallId(), getUUID(), getX(), getY(), getColor(), getOwnerId(), isLocal());
    }

    /**
     * With null bounds and NOT_SELECTED below, the item can never be picked for editing.
     */
    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public int locateSelectionState(int x, int y) {
        return NOT_SELECTED;
    }

    @Override
    public ItemMap getSerializedItem() {
        ItemMap params = super.getSerializedItem();
        params.setType(ItemType.FloodFillWallItem);
        return params;
    }

}
