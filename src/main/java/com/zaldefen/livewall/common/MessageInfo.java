/*
 * Base message holding a wall id, which defaults to 1, and an ItemType, written under the keys
 * "wallId" and "type".
 */
package com.zaldefen.livewall.common;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generic message container.
 * 
 */
public class MessageInfo implements JSONAware {

	private Long wallId = 1l;

	private ItemType type;

	public Long getWallId() {
		return wallId;
	}

	public void setWallId(final Long wallId) {
		this.wallId = wallId;
	}

	public ItemType getType() {
		return type;
	}

	public void setType(final ItemType type) {
		this.type = type;
	}

	public void writeJSONObject(JSONObject jsonObject) throws JSONException {
		jsonObject.put("wallId", wallId);
		JSONUtils.writeEnum(jsonObject, "type", type);
	}

	public void readJSONObject(JSONObject jsonObject) throws JSONException {
		// getLong throws JSONException when "wallId" is missing, while a missing "type" reads as
		// null.
		wallId = jsonObject.getLong("wallId");
		type = JSONUtils.readEnum(jsonObject, "type", null, ItemType.class);
	}

}
