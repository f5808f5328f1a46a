/*
 * Moves a wall item along an Android Path, going a fixed distance further each tick and centring
 * the item on the point it reaches. The PathMeasure is built on the first step and then reused,
 * and each position is scaled by WallPainter.scaleFactor before it is applied. After the travelled
 * distance passes the end of the path, one tick resets it to zero without moving the item, and
 * then travel starts again. The path and speed are saved to an ItemMap by getSerializedTransformer
 * and restored by fromMap.
 */
package com.zaldefen.livewall.client.graphics.transformer;

import android.graphics.Path;
import android.graphics.PathMeasure;

import com.zaldefen.livewall.client.graphics.PathWallItem;
import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemMapFactory;
import com.zaldefen.livewall.common.ItemType;

public class PathTravelTransformer extends WallItemTransformer {

    private PathWallItem path;

    private PathMeasure pathMeasure;

    /**
     * Distance along the path in unscaled path units.
     */
    private int traveledPathSize;

    private int speed;

    protected PathTravelTransformer() {
        //used when restoring from a serialized map
    }

    public PathTravelTransformer(WallItem wallItem, PathWallItem path, int speed) {
        super(wallItem);
        this.path = path;
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public void executeTransformationStep() {
        float[] position = new float[]{0f, 0f};
        // The measure is built here instead of in a constructor, so objects restored through
        // fromMap, which set only the path and speed, also work.
        if (pathMeasure == null) {
            pathMeasure = new PathMeasure(path.getPath(), false);
        }
        // With a path length of 100 and a speed of 30, the item is placed at 0, 30, 60 and 90, and
        // then one tick resets the distance to 0 without moving it.
        if (traveledPathSize <= pathMeasure.getLength()) {
            // getPosTan writes the point's x and y into position; the tangent is not needed, so
            // null is passed.
            pathMeasure.getPosTan(traveledPathSize, position, null);
            scaleOriginalCoordinates(position);
            // Subtracting half the scaled bounds centres the item on the path point.
            wallItem.setX((int) position[0] - (int) (wallItem.getBounds().width() / 2.0));
            wallItem.setY((int) position[1] - (int) (wallItem.getBounds().height() / 2.0));
            traveledPathSize += speed;
        } else {
            traveledPathSize = 0;
        }
    }

    @Override
    public ItemMap getSerializedTransformer() {
        ItemMap params = ItemMapFactory.create(ItemType.PathTravelTransformer);
        params.put("path", path.getSerializedItem());
        // Speed is stored as an Integer, which fromSerializedTransformer casts back.
        params.put("speed", speed);
        return params;
    }

    @Override
    public void rescale(double factor) {
        //nothing to do
    }

    @Override
    public WallItemTransformer makeCopy() {
        PathTravelTransformer ret = new PathTravelTransformer(wallItem, path, speed);
        // The copy shares the same PathMeasure object and goes on from the same distance.
        ret.pathMeasure = pathMeasure;
        ret.traveledPathSize = traveledPathSize;
        return ret;
    }

    /**
     * Both keys are required, and speed must be an Integer value, as getSerializedTransformer
     * writes it.
     */
    public void fromSerializedTransformer(ItemMap map) {
        Object pathValue = map.get("path");
        if (pathValue == null) {
            throw new IllegalArgumentException("path == null");
        }
        this.path = PathWallItem.fromMap((ItemMap) pathValue);
        Object speedValue = map.get("speed");
        if (speedValue == null) {
            throw new IllegalArgumentException("speed == null");
        }
        this.speed = (Integer) speedValue;
    }

    public Path getPath() {
        return path.getPath();
    }

    public static PathTravelTransformer fromMap(ItemMap map) {
        // The no-arg constructor leaves wallItem unset, so the caller must attach an item with
        // setWallItem before running steps.
        PathTravelTransformer ret = new PathTravelTransformer();
        ret.fromSerializedTransformer(map);
        return ret;
    }

}
