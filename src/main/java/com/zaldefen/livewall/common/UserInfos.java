/*
 * Wraps a list of UserInfo stored under the "infos" key. getUserInfos gives a read-only view of
 * the held list, so later changes to the list passed to the constructor still show through it, and
 * it throws NullPointerException when no list was set or read.
 */
package com.zaldefen.livewall.common;

import java.util.Collections;
import java.util.List;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfos implements JSONAware {

	private List<UserInfo> infos;

	public UserInfos() {
	}

	public UserInfos(final List<UserInfo> infos) {
		this.infos = infos;
	}

	public List<UserInfo> getUserInfos() {
		return Collections.unmodifiableList(infos);
	}

    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        JSONUtils.writeObjects(jsonObject, "infos", infos);
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        infos = JSONUtils.readObjects(jsonObject, "infos", UserInfo.class);
    }
}
