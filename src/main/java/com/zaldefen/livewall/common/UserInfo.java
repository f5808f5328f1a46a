/*
 * A mutable user record that maps to and from JSON field by field under keys named like the
 * fields. Every field can be null. The numeric fields are boxed so that null is kept apart from 0.
 * getFullName joins the two name parts, and toString prints the id with that joined name.
 */
package com.zaldefen.livewall.common;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the server knows it. Null fields are left out of the JSON form and read back as null.
 */
public class UserInfo implements JSONAware {

    /**
     * Null until the server has assigned an id. The tests read a value above 0 once the anonymous
     * sign-in completes.
     */
    private Long id;
    private String name;
    private String lastName;
    private String fbId;
    private String googleId;
    private String photoUrl;
    /**
     * The tests treat a non-null token as a sign of a completed sign-in.
     */
    private String authToken;
    private String uuid;
    /**
     * Boxed so that an absent count stays null rather than becoming 0.
     */
    private Integer inviteCount;

    public UserInfo() {
    }

    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        // putOpt skips null values, so an empty instance writes an empty object.
        jsonObject.putOpt("id", id);
        jsonObject.putOpt("name", name);
        jsonObject.putOpt("lastName", lastName);
        jsonObject.putOpt("fbId", fbId);
        jsonObject.putOpt("googleId", googleId);
        jsonObject.putOpt("photoUrl", photoUrl);
        jsonObject.putOpt("authToken", authToken);
        jsonObject.putOpt("uuid", uuid);
        jsonObject.putOpt("inviteCount", inviteCount);
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        // The numeric keys are read only when present, so a missing key keeps the field null.
        // Together with putOpt on write, a null survives a round trip.
        id = jsonObject.has("id") ? jsonObject.getLong("id") : null;
        name = jsonObject.optString("name", null);
        lastName = jsonObject.optString("lastName", null);
        fbId = jsonObject.optString("fbId", null);
        googleId = jsonObject.optString("googleId", null);
        photoUrl = jsonObject.optString("photoUrl", null);
        authToken = jsonObject.optString("authToken", null);
        uuid = jsonObject.optString("uuid", null);
        inviteCount = jsonObject.has("inviteCount") ? jsonObject.getInt("inviteCount") : null;
    }

    /**
     * The name and last name joined by a space; null when both are null.
     */
    public String getFullName() {
        // Either part alone is returned without a space. For example, name "X" with a null
        // lastName gives "X", and both set give "X Y".
        if (name == null && lastName == null)
            return null;
        if (name == null)
            return lastName;
        return lastName == null ? name : name + " " + lastName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(Integer inviteCount) {
        this.inviteCount = inviteCount;
    }

    public String toString() {
        // Prints "null" for the name when both name parts are null.
        return "UserInfo id = " + id + ", name = " + getFullName();
    }
}
