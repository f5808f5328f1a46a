/*
 * Carries a Status and a long id between client and server as JSON under the keys "status" and
 * "id". The no-argument constructor leaves status null so that readJSONObject can fill it. Both
 * writing and reading reject a null status with IllegalArgumentException.
 */
package com.zaldefen.livewall.common;

import java.io.Serializable;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Status plus an id, such as the id of a new wall. An id of -1 means failure.
 */
public class StatusInfo implements JSONAware, Serializable {
    private static final long serialVersionUID = 1l;

    private Status status;
    private long id;

    public StatusInfo() {
    }

    public StatusInfo(Status status) {
        // An id of 0 is used when only the status matters.
        this(status, 0);
    }

    public StatusInfo(Status status, long id) {
        if (status == null)
            throw new IllegalArgumentException("Null status");
        this.status = status;
        this.id = id;
    }

    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        if (status == null)
            throw new IllegalArgumentException("Null status, wrong ctor usage?");
        JSONUtils.writeEnum(jsonObject, "status", status);
        jsonObject.put("id", id);
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        Status tmp = JSONUtils.readEnum(jsonObject, "status", null, Status.class);
        if (tmp == null)
            throw new IllegalArgumentException("Null status, wrong ctor usage?");
        this.status = tmp;
        // getLong throws JSONException when "id" is missing, and by then status has already been
        // replaced.
        this.id = jsonObject.getLong("id");
    }

    public Status getStatus() {
        return status;
    }

    public long getId() {
        return id;
    }

    public String toString() {
        return "status: " + status + ", id = " + id;
    }
}
