/*
 * Carries a Status and an optional key as a reply, plus a misc object that stays local to this
 * instance. As in CounterInfo, a null status is refused by the two-argument constructor and by
 * both JSON methods.
 */
package com.zaldefen.livewall.common;

import java.io.Serializable;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DataInfo implements JSONAware, Serializable {
    private static final long serialVersionUID = 1l;

    private Status status;
    private String key;

    private Object misc;

	public DataInfo() {
    }

    public DataInfo(Status status) {
        this(status, null);
    }

    public DataInfo(Status status, String key) {
        if (status == null)
            throw new IllegalArgumentException("Null status");
        this.status = status;
        this.key = key;
    }
    
    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        if (status == null)
            throw new IllegalArgumentException("Null status, wrong ctor usage?");
        JSONUtils.writeEnum(jsonObject, "status", status);
        // A null key is left out of the JSON.
        if (key != null)
            jsonObject.put("key", key);
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        Status tmp = JSONUtils.readEnum(jsonObject, "status", null, Status.class);
        if (tmp == null)
            throw new IllegalArgumentException("Null status, wrong ctor usage?");
        this.status = tmp;
        // optString returns an empty string when "key" is missing, so a key written as null reads
        // back as "" rather than null.
        this.key = jsonObject.optString("key");
    }

    public Status getStatus() {
        return status;
    }

    public String getKey() {
        return key;
    }

    public Object getMisc() {
        return misc;
    }

    public void setMisc(Object misc) {
        this.misc = misc;
    }

    public String toString() {
        return "status: " + status + ", key = " + key;
    }
}
