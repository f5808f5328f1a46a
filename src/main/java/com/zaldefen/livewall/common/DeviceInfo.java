/*
 * Carries a device id to and from JSON under the key deviceId. A null id is omitted when writing,
 * and a missing key reads back as null. The no-argument constructor leaves the id null for
 * readJSONObject to fill.
 */
package com.zaldefen.livewall.common;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's id of a registered device.
 */
public class DeviceInfo implements JSONAware {

    private String deviceId;

    public DeviceInfo() {
    }

    public DeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        if (deviceId != null)
            jsonObject.put("deviceId", deviceId);
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        deviceId = jsonObject.optString("deviceId", null);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
