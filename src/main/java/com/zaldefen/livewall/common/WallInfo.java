/*
 * Describes one wall (id, name, connection flag, path, members, owner, install and like counts)
 * and maps it to JSON with each field optional. The writer skips null fields and an empty members
 * list, and stores ownerId under the key "owner". The reader does not mirror the writer exactly:
 * absent counts come back as 0 instead of null, and an absent ownerName comes back as an empty
 * string. isConnected treats a null flag as false.
 */
package com.zaldefen.livewall.common;

import java.util.List;

import org.jboss.capedwarf.common.serialization.JSONAware;
import org.jboss.capedwarf.common.serialization.JSONUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WallInfo implements JSONAware {

    // Bean
    private Long wallId;
    private String name;
    private Boolean connected;
    private String path;
    private List<UserInfo> members;
    private Long ownerId;
    private String ownerName;
    private Long installs;
    private Long likes;

    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        if (wallId != null)
            jsonObject.put("wallId", wallId);
        if (name != null) {
            jsonObject.put("name", name);
        }
        if (connected != null) {
            jsonObject.put("connected", connected);
        }
        if (path != null) {
            jsonObject.put("path", path);
        }
        // An empty members list is left out just like a null one.
        if (members != null && members.size() > 0) {
            JSONUtils.writeObjects(jsonObject, "members", members);
        }
        if (ownerId != null) {
            jsonObject.put("owner", ownerId);
        }
        if (ownerName != null) {
            jsonObject.put("ownerName", ownerName);
        }
        if (installs != null) {
            jsonObject.put("installs", installs);
        }
        if (likes != null) {
            jsonObject.put("likes", likes);
        }
    }

    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        // Read as a string and parsed, so both a numeric and a string "wallId" are accepted; text
        // that is not a number makes Long.valueOf throw NumberFormatException.
        String val = jsonObject.optString("wallId", null);
        wallId = val == null ? null : Long.valueOf(val);
        name = jsonObject.optString("name", null);
        String connectedVal = jsonObject.optString("connected", null);
        // Boolean.valueOf is true only for "true", ignoring case, so any other stored text reads
        // as false.
        connected = connectedVal == null ? null : Boolean.valueOf(connectedVal);
        path = jsonObject.optString("path", null);
        members = JSONUtils.readObjects(jsonObject, "members", UserInfo.class);
        // Without a default, optString gives "" for a missing key, which the length check turns
        // into null; for example "owner":42 gives "42" and then 42L.
        String oid = jsonObject.optString("owner");
        ownerId = oid != null && oid.length() > 0 ? Long.parseLong(oid) : null;
        // No default is passed here, so a missing ownerName reads as "" rather than null.
        ownerName = jsonObject.optString("ownerName");
        // Missing counts become 0, so after a round trip the writer's null checks no longer skip
        // them.
        installs = jsonObject.optLong("installs", 0);
        likes = jsonObject.optLong("likes", 0);
    }

    public Long getWallId() {
        return wallId;
    }

    public void setWallId(Long wallId) {
        this.wallId = wallId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isConnected() {
        // Null counts as not connected.
        return connected != null && connected.booleanValue();
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<UserInfo> getMembers() {
        return members;
    }

    public void setMembers(List<UserInfo> members) {
        this.members = members;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Long getInstalls() {
        return installs;
    }

    public void setInstalls(Long installs) {
        this.installs = installs;
    }

    public Long getLikes() {
        return likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }
}
