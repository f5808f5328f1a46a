/*
 * Carries a Status plus a numeric counter as a reply, written as "status" and "c". The
 * two-argument constructor and both JSON methods reject a null status, so only an object made with
 * the no-argument constructor and never read can hold one, and writing it then throws. The
 * factories bad_input, error and forbidden pair their status with -1 as the counter.
 */
package com.zaldefen.livewall.common;

import java.io.Serializable;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CounterInfo implements JSONAware, Serializable {
    private static final long serialVersionUID = 1l;

    private Status status;
    private long counter;

    public CounterInfo() {
    }

    public CounterInfo(Status status) {
        this(status, 0);
    }

    public CounterInfo(Status status, long counter) {
        if (status == null)
            throw new IllegalArgumentException("Null status");
        this.status = status;
        this.counter = counter;
    }
    
    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        if (status == null)
            throw new IllegalArgumentException("Null status, wrong ctor usage?");
        JSONUtils.writeEnum(jsonObject, "status", status);
        jsonObject.put("c", counter);
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        // A missing status reads as the null default and is rejected before any field changes,
        // leaving the object as it was.
        Status tmp = JSONUtils.readEnum(jsonObject, "status", null, Status.class);
        if (tmp == null)
            throw new IllegalArgumentException("Null status, wrong ctor usage?");
        this.status = tmp;
        // getLong throws JSONException if "c" is absent, after status has already been replaced.
        this.counter = jsonObject.getLong("c");
    }

    public Status getStatus() {
        return status;
    }

    public long getCounter() {
        return counter;
    }

    public String toString() {
        return "status: " + status + ", counter = " + counter;
    }

    public static CounterInfo bad_input() {
        return new CounterInfo(Status.BAD_INPUT, -1);
    }

    public static CounterInfo error() {
        return new CounterInfo(Status.SERVER_ERROR, -1);
    }

    public static CounterInfo forbidden() {
        return new CounterInfo(Status.FORBIDDEN, -1);
    }
}
