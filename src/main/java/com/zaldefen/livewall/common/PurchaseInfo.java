/*
 * A JSONAware type with no fields: writing adds no keys to the JSON object and reading ignores its
 * contents.
 */
package com.zaldefen.livewall.common;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo implements JSONAware {

	/**
     * Does nothing.
     */
    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
    }

    /**
     * Does nothing.
     */
    public void readJSONObject(JSONObject jsonObject) throws JSONException {
    }
}
