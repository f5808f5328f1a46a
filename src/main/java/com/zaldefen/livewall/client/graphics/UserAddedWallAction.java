/*
 * Represents a wall action of type USER_ADDED that carries a wall id, the added user's id and full
 * name, the wall title, and the acting user's id and full name. getSerializedItem adds the
 * non-null fields to the base ItemMap, and fromSerializedItem reads them back, requiring each one.
 * asBundle copies the same keys into an Android Bundle, and setOnIntent copies them from that
 * Bundle into Intent extras. The no-argument constructor lets WallAction.fromMap build an empty
 * instance and then fill it through fromSerializedItem.
 */
package com.zaldefen.livewall.client.graphics;

import android.content.Intent;
import android.os.Bundle;

import com.zaldefen.livewall.common.ItemMap;

public class UserAddedWallAction extends WallAction {
    /**
     * These keys are shared by the ItemMap, the Bundle and the Intent extras, so each form stores
     * a field under the same name.
     */
    public static final String USER_ID = "userId";
    public static final String USER_FULL_NAME = "userFullName";
    public static final String WALL_TITLE = "wallTitle";
    public static final String ACTOR_ID = "actorId";
    public static final String ACTOR_FULL_NAME = "actorFullName";

    private Long userId;
    private String userFullName;
    private String wallTitle;
    private Long actorId;
    private String actorFullName;

    /**
     * Leaves every field null, including the inherited uuid, type and wallId, until
     * fromSerializedItem fills them.
     */
    public UserAddedWallAction() {
    }

    public UserAddedWallAction(Long wallId, Long userId, String userFullName, String wallTitle, Long actorId, String actorFullName) {
        super(Type.USER_ADDED, wallId);
        // The base constructor accepts a null wall id, but this action type rejects one with
        // IllegalArgumentException.
        if (wallId == null) {
            throw new IllegalArgumentException("wallId == null");
        }
        this.userId = userId;
        this.userFullName = userFullName;
        this.wallTitle = wallTitle;
        this.actorId = actorId;
        this.actorFullName = actorFullName;
    }

    public Long getUserId() {
        return userId;
    }

    public String getWallTitle() {
        return wallTitle;
    }

    public Long getActorId() {
        return actorId;
    }

    public String getActorFullName() {
        return actorFullName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    @Override
    public ItemMap getSerializedItem() {
        ItemMap map = super.getSerializedItem();

        // Null fields are left out of the map; fromSerializedItem below treats every one of these
        // keys as required.
        putNonNullString(map, WALL_TITLE, wallTitle);

        putNonNullNumber(map, USER_ID, userId);
        putNonNullString(map, USER_FULL_NAME, userFullName);

        putNonNullNumber(map, ACTOR_ID, actorId);
        putNonNullString(map, ACTOR_FULL_NAME, actorFullName);

        return map;
    }

    @Override
    public void fromSerializedItem(ItemMap map) {
        // The base call sets uuid, type and, if present, wallId; the check below then makes the
        // wall id mandatory for this type.
        super.fromSerializedItem(map);

        // only validates that the wall id is present
        getNonNullLong(map, WALL_ID);
        wallTitle = getNonNullString(map, WALL_TITLE);

        // Each value is parsed through its string form, so a stored Long, Integer or the text "42"
        // all give 42L; a missing key throws IllegalArgumentException naming the key.
        userId = getNonNullLong(map, USER_ID);
        userFullName = getNonNullString(map, USER_FULL_NAME);

        actorId = getNonNullLong(map, ACTOR_ID);
        actorFullName = getNonNullString(map, ACTOR_FULL_NAME);
    }

    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        // Bundle.putLong takes a primitive long, so the wall id, userId and actorId must be
        // non-null here; unboxing a null Long throws NullPointerException.
        bundle.putLong(WALL_ID, getWallId());
        bundle.putString(WALL_TITLE, wallTitle);
        bundle.putLong(USER_ID, userId);
        bundle.putString(USER_FULL_NAME, userFullName);
        bundle.putLong(ACTOR_ID, actorId);
        bundle.putString(ACTOR_FULL_NAME, actorFullName);
        return bundle;
    }

    /**
     * Expects a Bundle built by asBundle; Bundle.getLong returns 0 for a missing key and getString
     * returns null. The same intent is returned for chaining.
     */
    public static Intent setOnIntent(Intent intent, Bundle bundle) {
        intent.putExtra(WALL_ID, bundle.getLong(WALL_ID));
        intent.putExtra(WALL_TITLE, bundle.getString(WALL_TITLE));
        intent.putExtra(USER_ID, bundle.getLong(USER_ID));
        intent.putExtra(USER_FULL_NAME, bundle.getString(USER_FULL_NAME));
        intent.putExtra(ACTOR_ID, bundle.getLong(ACTOR_ID));
        intent.putExtra(ACTOR_FULL_NAME, bundle.getString(ACTOR_FULL_NAME));

        return intent;
    }


}
