/*
 * Wraps a list of ContentInfo so it travels as one JSON object under the key "c"; readJSONObject
 * replaces the list with the one JSONUtils.readObjects builds, and getContents returns the held
 * list itself, not a copy.
 */
package com.zaldefen.livewall.common;

import java.util.List;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Contents implements JSONAware {

    private List<ContentInfo> contents;

	public Contents() {
	}
	
	public Contents(final List<ContentInfo> contents) {
		this.contents = contents;
	}
	
	public List<ContentInfo> getContents() {
		return contents;
	}

    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        JSONUtils.writeObjects(jsonObject, "c", contents);
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        contents = JSONUtils.readObjects(jsonObject, "c", ContentInfo.class);
    }

}
