/*
 * Forwards nearly every WallItem operation to a wrapped item, so subclasses override only what
 * they change. The super constructor copies the wrapped item's ids, position, size, color, owner
 * and local flag into the decorator's own fields. The forwarded getters and setters then read and
 * write the wrapped item, and those copies are not updated. getX, getY, getUUID, getWallId,
 * getPersistId, getPosition, getCreationTime, compareTo, equals and hashCode are not forwarded, so
 * they use the decorator's own fields.
 */
package com.zaldefen.livewall.client.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;
import com.zaldefen.livewall.common.ItemMap;

import java.util.List;

/**
 * the class that help to decorate a WallItem to have a wallitem with more capability(decorator pattern).
 *
 */
public abstract class WallItemDecorator extends WallItem {
    private WallItem decoratedWallItem;

    public WallItemDecorator(WallItem decoratedWallItem) {
        // The transformers are passed as null because they live only on the wrapped item through
        // the overrides below. The base constructor stamps the decorator with its own creation
        // time.
        super(decoratedWallItem.getWallId(),
                decoratedWallItem.getUUID(),
                decoratedWallItem.getPersistId(),
                decoratedWallItem.getX(),
                decoratedWallItem.getY(),
                decoratedWallItem.getSize(),
                decoratedWallItem.getColor(),
                decoratedWallItem.getOwnerId(),
                decoratedWallItem.isLocal(),
                null);
        this.decoratedWallItem = decoratedWallItem;
    }

    @Override
    public List<WallItemTransformer> getTransformers() {
        return decoratedWallItem.getTransformers();
    }

    @Override
    public void setTransformers(List<WallItemTransformer> transformers) {
        decoratedWallItem.setTransformers(transformers);
    }

    public WallItem getDecoratedWallItem() {
        return decoratedWallItem;
    }

    public ItemMap getSerializedItem() {
        // The map reflects the wrapped item's state, including its x and y, not the decorator's
        // copies.
        return decoratedWallItem.getSerializedItem();
    }

    public int getAngle() {
        return decoratedWallItem.getAngle();
    }

    public void setAngle(int angle) {
        decoratedWallItem.setAngle(angle);
    }

    public WallItem createOriginalItem() {
        return decoratedWallItem.createOriginalItem();
    }

    public int getMaxSize() {
        // Falls back to the base scaled MAX_SIZE whenever decoratedWallItem is unset.
        return (decoratedWallItem != null) ? decoratedWallItem.getMaxSize() : super.getMaxSize();
    }

    public WallItem rescale(float factor) {
        // rescale, move and makeCopy return the wrapped item's result, so the decoration is not
        // carried over to the returned item.
        return decoratedWallItem.rescale(factor);
    }

    public WallItem move(float x, float y) {
        return decoratedWallItem.move(x, y);
    }

    public WallItem makeCopy() {
        return decoratedWallItem.makeCopy();
    }

    public void draw(Canvas canvas) {
        decoratedWallItem.draw(canvas);
    }

    public void moveItem(int x, int y) {
        decoratedWallItem.moveItem(x, y);
    }

    public void resizeAndMoveItem(int dx, int dy) {
        decoratedWallItem.resizeAndMoveItem(dx, dy);
    }

    public void resizeItem(int size) {
        decoratedWallItem.resizeItem(size);
    }

    public Rect getBounds() {
        return decoratedWallItem.getBounds();
    }

    public int locateSelectionState(int x, int y) {
        return decoratedWallItem.locateSelectionState(x, y);
    }

    public Rect getExtendedBounds() {
        return decoratedWallItem.getExtendedBounds();
    }

    public String getOwnerId() {
        return decoratedWallItem.getOwnerId();
    }

    public void setOwnerId(String ownerId) {
        decoratedWallItem.setOwnerId(ownerId);
    }

    public boolean isPaintedOnTheWall() {
        return decoratedWallItem.isPaintedOnTheWall();
    }

    public void setPaintedOnTheWall(boolean isDrawn, boolean initImages) {
        // Always passes true for initImages, whatever the caller gave.
        decoratedWallItem.setPaintedOnTheWall(isDrawn, true);
    }

    public boolean isDone() {
        return decoratedWallItem.isDone();
    }


    public void setDone(boolean done) {
        decoratedWallItem.setDone(done);
    }

    public boolean isAnimation() {
        return decoratedWallItem.isAnimation();
    }

    public int getSize() {
        return decoratedWallItem.getSize();
    }

    public void setSize(int size) {
        // The clamp in setSize runs on the wrapped item, using the wrapped item's getMaxSize.
        decoratedWallItem.setSize(size);
    }

    public int getColor() {
        return decoratedWallItem.getColor();
    }

    public void setColor(int color) {
        decoratedWallItem.setColor(color);
    }

    public Paint getPaint() {
        return decoratedWallItem.getPaint();
    }

    public void setPaint(Paint paint) {
        decoratedWallItem.setPaint(paint);
    }

    public void setLocal(boolean local) {
        // Only the wrapped item's flag changes; the decorator's own local field keeps the value
        // copied at construction.
        decoratedWallItem.setLocal(local);
    }

    public boolean isLocal() {
        return decoratedWallItem.isLocal();
    }
}
