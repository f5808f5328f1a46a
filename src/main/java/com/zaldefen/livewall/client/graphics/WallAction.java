/*
 * Base wall action carrying a random UUID, a Type and an optional wall id, convertible to and from
 * an ItemMap. getSerializedItem writes uuid and wallId into a map created for the Type's ItemType.
 * fromMap reads the map's ItemType, picks the matching subclass or falls back to a plain
 * WallAction, and fills a fresh instance with fromSerializedItem. Each subclass therefore needs a
 * no-argument constructor and must call super.fromSerializedItem first. The protected static
 * helpers give subclasses required reads and null-skipping writes.
 */
package com.zaldefen.livewall.client.graphics;

import android.util.Log;

import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemMapFactory;
import com.zaldefen.livewall.common.ItemType;

import java.util.UUID;

public class WallAction implements Transferable {
    public static final String WALL_ID = "wallId";

    private String uuid;
    private Type type;
    private Long wallId;

    /**
     * Leaves uuid, type and wallId null until fromSerializedItem fills them.
     */
    protected WallAction() {
    }

    public WallAction(Type type, Long wallId) {
        // Each newly created action gets a fresh random UUID; an action rebuilt from a map keeps
        // the stored one.
        this.uuid = UUID.randomUUID().toString();
        this.type = type;
        this.wallId = wallId;
    }

    public Type getType() {
        return type;
    }

    public String getUUID() {
        return uuid;
    }

    public Long getWallId() {
        return wallId;
    }

    public ItemMap getSerializedItem() {
        // type must be non-null here, which holds for actions built with the two-argument
        // constructor or after fromSerializedItem.
        ItemMap map = ItemMapFactory.create(type.type);
        map.put("uuid", uuid);
        if (wallId != null) {
            map.put(WALL_ID, wallId);
        }
        return map;
    }

    public void fromSerializedItem(ItemMap map) {
        Object val = map.get("uuid");
        // A missing uuid only logs a warning; String.valueOf(null) then yields the text "null"
        // rather than a null reference.
        if (val == null) {
            Log.w("LiveWall", "WallAction uuid == null: " + map);
        }
        uuid = String.valueOf(val);
        // The Type is found by the name of the map's ItemType; fromTypeString throws if none of
        // the five Types uses that ItemType.
        type = Type.fromTypeString(map.getRequiredType().name());

        val = map.get(WALL_ID);
        if (val != null) {
            // The value is parsed through its string form, so a Long, an Integer or numeric text
            // all work; an absent key leaves wallId unchanged.
            wallId = Long.valueOf(String.valueOf(val));
        }
    }

    public static WallAction fromMap(ItemMap itemAsMap) {
        ItemType val = itemAsMap.getType();

        WallAction action;
        // CLEAR_ALL and REPLACE_ITEM have no subclass here and fall through to a plain WallAction.
        if (Type.REMOVE_ITEM.type == val) {
            action = new RemoveItemWallAction();
        } else if (Type.USER_ADDED.type == val) {
            action = new UserAddedWallAction();
        } else if (Type.BACKGROUND_CHANGED.type == val) {
            action = new BackgroundChangedWallAction();
        } else {
            action = new WallAction();
        }

        action.fromSerializedItem(itemAsMap);
        return action;
    }

    protected static String getNonNullString(ItemMap map, String fieldName) {
        // A missing key throws IllegalArgumentException of the form "fieldName == null"; any
        // stored object is turned into text with String.valueOf.
        Object val = getNonNullObject(map, fieldName);
        return String.valueOf(val);
    }

    protected static Long getNonNullLong(ItemMap map, String fieldName) {
        Object val = getNonNullObject(map, fieldName);
        return Long.valueOf(String.valueOf(val));
    }

    protected static Object getNonNullObject(ItemMap map, String fieldName) {
        Object val = map.get(fieldName);
        if (val == null) {
            throw new IllegalArgumentException(fieldName + " == null");
        }
        return val;
    }

    protected static void putNonNullString(ItemMap map, String fieldName, String value) {
        putNonNullObject(map, fieldName, value);
    }

    protected static void putNonNullNumber(ItemMap map, String fieldName, Number value) {
        putNonNullObject(map, fieldName, value);
    }

    protected static void putNonNullObject(ItemMap map, String fieldName, Object value) {
        // Null values are skipped rather than stored, so on reading, an absent key stands for
        // null.
        if (value != null) {
            map.put(fieldName, value);
        }
    }

    public static enum Type {
        CLEAR_ALL(ItemType.ClearAllAction),
        REMOVE_ITEM(ItemType.RemoveItemAction),
        REPLACE_ITEM(ItemType.ReplaceItemAction),
        USER_ADDED(ItemType.UserAddedAction),
        BACKGROUND_CHANGED(ItemType.BackgroundChangedAction);

        private ItemType type;

        private Type(ItemType type) {
            this.type = type;
        }

        public static Type fromTypeString(String value) {
            // Linear search over the constants, matched on the ItemType's enum name; an unknown
            // name throws IllegalArgumentException.
            for (Type v : values()) {
                if (v.type.name().equals(value)) {
                    return v;
                }
            }
            throw new IllegalArgumentException("Unknown typeString: " + value);
        }
    }
}
