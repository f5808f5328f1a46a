/*
 * Abstract base for items drawn on a wall, holding position, size, color, angle, owner, ids, a
 * creation time and a list of transformers. Subclasses supply drawing, bounds, hit-testing and
 * geometry changes. fromMap reads the required ItemType, builds the matching subclass and fills it
 * via fromSerializedItem. Values move between stored and scaled coordinates through WallPainter's
 * static scaleFactor and pixel offsets. Each transformer is bound back to its owning item through
 * setWallItem.
 */
package com.zaldefen.livewall.client.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;
import com.zaldefen.livewall.client.util.DebugLogger;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemMapFactory;
import com.zaldefen.livewall.common.ItemType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.jboss.capedwarf.common.sql.Column;

public abstract class WallItem implements Transferable, Comparable {
    /**
     * Selection-state codes with distinct values from 0 to 9.
     */
    public static final int NOT_SELECTED = 0;
    public static final int SELECTED_FOR_MOVE = 1;
    public static final int SELECTED_FOR_RESIZE = 2;
    public static final int SELECTED_FOR_ROTATE = 3;
    public static final int SELECTED_FOR_PIN = 4;
    public static final int SELECTED_FOR_FLIP = 5;
    public static final int SELECTED_FOR_OVERFLOW = 6;
    public static final int SELECTED_FOR_ANIMATION = 7;
    public static final int SELECTED_FOR_SPEED_SETTING = 8;
    public static final int SELECTED_FOR_CANCEL = 9;
    private static final int MAX_SIZE = 600;//it will be scaled to the maxSize * WallPainter.scaleFactor pixels
    /**
     * Number of pixels added on every side of getBounds() by recalculateExtendedBounds.
     */
    private static final int padding = 5;

    private String uuid;
    private String ownerId;
    private long wallId;
    private Long persistId;
    private int x;
    private int y;
    private int size;
    private int color;
    protected int angle;
    private Paint paint;
    private boolean isDone;
    private boolean isPaintedOnTheWall;
    /**
     * Null until recalculateExtendedBounds is first called.
     */
    private Rect extendedBounds;
    private int position;
    private boolean local;
    private List<WallItemTransformer> transformers;
    /**
     * Stamped at construction and used by compareTo; it stays null on a deserialized item whose
     * map has no timeCreated.
     */
    private Long creationTime;

    /**
     * Leaves uuid and transformers null until fromSerializedItem fills them.
     */
    public WallItem() {
    }

    public WallItem(long wallId, String uuid, Long persistId, int x, int y, int size, int color, String ownerId, boolean local, List<WallItemTransformer> transformers) {
        // A null uuid gets a fresh random one; passing an existing uuid keeps the item's identity
        // across copies.
        this.uuid = uuid != null ? uuid : UUID.randomUUID().toString();
        this.wallId = wallId;
        this.persistId = persistId;
        this.x = x;
        this.y = y;
        this.size = size;
        this.color = color;
        this.ownerId = ownerId;
        this.local = local;
        // Stamped with the current time even when building from another item; asLocalWallItem sets
        // it again afterwards to keep the source's time.
        this.creationTime = System.currentTimeMillis();

        if (transformers != null) {
            // Each transformer is copied and bound to this item, so the caller's transformers stay
            // attached to their own item; a null list leaves the field null.
            List<WallItemTransformer> nutrans = new LinkedList<WallItemTransformer>();
            for (WallItemTransformer t : transformers) {
                WallItemTransformer nt = t.makeCopy();
                nt.setWallItem(this);
                nutrans.add(nt);
            }
            this.transformers = nutrans;
        }
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public abstract void draw(Canvas canvas);

    public abstract WallItem makeCopy();

    public abstract WallItem createOriginalItem();

    public String getUUID() {
        return uuid;
    }

    public List<WallItemTransformer> getTransformers() {
        return transformers;
    }

    public List<ItemMap> getSerializedTransformers() {
        List<ItemMap> ret;
        // Returns null rather than an empty list when there are no transformers, so
        // getSerializedItem can omit the key.
        if (transformers == null) {
            ret = null;
        } else {
            ret = new LinkedList<ItemMap>();
            for (WallItemTransformer t : transformers)
                ret.add(t.getSerializedTransformer());
        }
        return ret;
    }

    public void setTransformers(List<WallItemTransformer> transformers) {
        // Unlike the constructor, stores the given list itself without copying and rebinds each
        // transformer to this item.
        this.transformers = transformers;
        if (transformers != null) {
            for (WallItemTransformer transformer : transformers) {
                transformer.setWallItem(this);
            }
        }
    }

    public int getMaxSize() {
        // For example, with a scaleFactor of 0.5 this gives 300.
        return (int) (MAX_SIZE * WallPainter.scaleFactor);
    }

    /**
     * Undoes globalToLocal by dividing by scaleFactor through the setters, so overrides and the
     * size clamp apply. The int casts truncate: with a factor of 2, x = 101 becomes 50, and
     * scaling back gives 100.
     */
    public void resetToOriginalValues() {
        setX((int) (getX() / WallPainter.scaleFactor));
        setY((int) (getY() / WallPainter.scaleFactor));
        setSize((int) (getSize() / WallPainter.scaleFactor));
    }

    public void dispose() {
    }

    public abstract WallItem rescale(float factor);

    public abstract WallItem move(float x, float y);

    public abstract Rect getBounds();

    public abstract void moveItem(int x, int y);

    public abstract void resizeAndMoveItem(int dx, int dy);

    public abstract void resizeItem(int size);

    public abstract int locateSelectionState(int x, int y);

    public String getOwnerId() {
        return ownerId != null ? ownerId : "";
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Rect getExtendedBounds() {
        return extendedBounds;
    }

    public boolean isPaintedOnTheWall() {
        return isPaintedOnTheWall;
    }

    /**
     * initImages is not used by this base implementation.
     */
    public void setPaintedOnTheWall(boolean isDrawn, boolean initImages) {
        this.isPaintedOnTheWall = isDrawn;
    }

    public boolean isDone() {
        return isDone;
    }


    public void setDone(boolean done) {
        isDone = done;
    }

    public boolean isAnimation() {
        return false;
    }

    protected void recalculateExtendedBounds() {
        // Grows the bounds by padding on every side; for example (10, 20, 110, 120) becomes (5,
        // 15, 115, 125). The extended bounds are recomputed only when this is called.
        extendedBounds = new Rect(getBounds().left - padding, getBounds().top - padding, getBounds().right + padding, getBounds().bottom + padding);
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        // Sizes up to getMaxSize() + 10 are kept and larger ones are clamped to getMaxSize(). At a
        // scaleFactor of 1, 610 is kept and 611 becomes 600.
        this.size = (size > getMaxSize() + 10) ? getMaxSize() : size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public long getWallId() {
        return wallId;
    }

    public void setWallId(long wallId) {
        this.wallId = wallId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ItemMap getSerializedItem() {
        // Numbers are written as decimal strings, which fromSerializedItem parses back. uuid and
        // ownerId are stored as they are.
        ItemMap map = ItemMapFactory.create();
        map.put(WallAction.WALL_ID, "" + this.wallId);
        map.put("uuid", this.uuid);
        map.put("x", "" + this.x);
        map.put("y", "" + this.y);
        map.put("size", "" + this.size);
        map.put("ownerId", this.ownerId);
        map.put("color", "" + this.color);
        map.put("angle", "" + this.angle);
        map.put("timeCreated", "" + this.creationTime);

        List<ItemMap> trsfrs = getSerializedTransformers();
        if (trsfrs != null) {
            map.put("transformers", trsfrs);
        }
        return map;
    }

    public void fromSerializedItem(ItemMap map) {
        // A missing uuid only logs a warning, and the uuid becomes the text "null".
        Object val = map.get("uuid");
        if (val == null) {
            Log.w("LiveWall", "WallItem uuid == null: " + map);
        }
        this.uuid = String.valueOf(val);
        // Optional keys keep the current value when absent, and present values are parsed from
        // their string form. size is the only required key and throws IllegalArgumentException
        // when missing.
        val = map.get(WallAction.WALL_ID);
        if (val != null) {
            this.wallId = Long.parseLong(String.valueOf(val));
        }
        val = map.get("x");
        if (val != null) {
            this.x = Integer.parseInt(String.valueOf(val));
        }
        val = map.get("y");
        if (val != null) {
            this.y = Integer.parseInt(String.valueOf(val));
        }
        val = map.get("ownerId");
        if (val != null) {
            this.ownerId = String.valueOf(val);
        }
        val = map.get("size");
        if (val == null) {
            throw new IllegalArgumentException("size == null");
        }
        this.size = Integer.parseInt(String.valueOf(val));
        val = map.get("color");
        if (val != null) {
            this.color = Integer.valueOf(String.valueOf(val));
        }
        val = map.get("angle");
        if (val != null) {
            this.angle = Integer.valueOf(String.valueOf(val));
        }

        val = map.get("timeCreated");
        if (val != null) {
            this.creationTime = Long.valueOf(String.valueOf(val));
        }

        // The list is cast without a check; entries for which WallItemTransformer.fromMap returns
        // null are dropped before setTransformers binds the rest to this item.
        val = map.get("transformers");
        if (val != null) {
            List<WallItemTransformer> transformers = new ArrayList<WallItemTransformer>();
            List<ItemMap> transList = (List<ItemMap>) val;
            for (ItemMap obj : transList) {
                WallItemTransformer transformer = WallItemTransformer.fromMap(obj);
                if (transformer != null) {
                    transformers.add(transformer);
                }
            }
            setTransformers(transformers);
        }
    }


    public static WallItem fromMap(ItemMap itemAsMap) {
        // Returns null for an ItemType not listed below. It also returns null when filling throws,
        // for example on a missing size, after logging through DebugLogger, so callers must handle
        // null.
        ItemType type = itemAsMap.getRequiredType();
        WallItem item = null;
        try {
            switch (type) {
                case IconWallItem: {
                    item = new IconWallItem();
                    item.fromSerializedItem(itemAsMap);
                    break;
                }
                case PhotoWallItem: {
                    item = new PhotoWallItem();
                    item.fromSerializedItem(itemAsMap);
                    break;
                }
                case TextWallItem: {
                    item = new TextWallItem();
                    item.fromSerializedItem(itemAsMap);
                    break;
                }
                case PathWallItem: {
                    item = new PathWallItem();
                    item.fromSerializedItem(itemAsMap);
                    break;
                }
                case FloodFillWallItem: {
                    item = new FloodFillWallItem();
                    item.fromSerializedItem(itemAsMap);
                    break;
                }
            }
        } catch (Exception e) {
            DebugLogger.logOldVersion(e);
        }
        return item;
    }

    @Override
    public boolean equals(Object o) {
        // Compares class, uuid, ownerId, x, y, size, color and transformers. Angle, the ids,
        // creation time and flags are ignored, matching the fields used by hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WallItem wallItem = (WallItem) o;

        if (color != wallItem.color) return false;
        if (size != wallItem.size) return false;
        if (x != wallItem.x) return false;
        if (y != wallItem.y) return false;
        if (ownerId != null ? !ownerId.equals(wallItem.ownerId) : wallItem.ownerId != null) return false;
        if (transformers != null ? !transformers.equals(wallItem.transformers) : wallItem.transformers != null)
            return false;
        if (uuid != null ? !uuid.equals(wallItem.uuid) : wallItem.uuid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (ownerId != null ? ownerId.hashCode() : 0);
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + size;
        result = 31 * result + color;
        result = 31 * result + (transformers != null ? transformers.hashCode() : 0);
        return result;
    }

    @Column
    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    @Override
    public int compareTo(Object o) {
        // The argument must be a LocalWallItem, or the cast throws ClassCastException. Items sort
        // by ascending creation time, and any null time counts as equal.
        LocalWallItem theOther = (LocalWallItem) o;
        if (creationTime != null && theOther.getCreationTime() != null)
            return creationTime.compareTo(theOther.getCreationTime());
        return 0;
    }

    public void setPersistId(Long id) {
        persistId = id;
    }

    public Long getPersistId() {
        return persistId;
    }

    public LocalWallItem asLocalWallItem() {
        // The wall id, creation time, local flag and persist id are set explicitly on the new
        // wrapper, with the persist id going in as its pk.
        LocalWallItem localWallItem = new LocalWallItem(this);
        localWallItem.setWallId(getWallId());
        localWallItem.setCreationTime(getCreationTime());
        localWallItem.setLocal(isLocal());
        localWallItem.setPk(getPersistId());
        return localWallItem;
    }

    /**
     * change the item to local coordinates from screen coordinates
     */
    public void screenToLocal() {
        // Subtracts the painter's pixel offsets, which are truncated to int, through the
        // subclass's moveItem.
        moveItem(-(int) WallPainter.xPixelsOffset, -(int) WallPainter.yPixelsOffset);
    }

    /**
     * change the item from global coordinates to local, needed for
     * scaling
     */
    public void globalToLocal() {
        // The compound assignments narrow back to int by truncation, for example x = 101 with a
        // factor of 0.5 becomes 50. The fields are written directly, so setSize's clamp does not
        // apply here.
        x *= WallPainter.scaleFactor;
        y *= WallPainter.scaleFactor;
        size *= WallPainter.scaleFactor;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isLocal() {
        return local;
    }
}
