/*
 * A replayable operation that adds a user to a wall through the server proxy. The user's id,
 * Google id and Facebook id are kept as separate columns of add_tbl instead of a UserInfo object,
 * so the operation can be stored and run later.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.connect.server.ServerProxy;

import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;

/**
 * Add
 */
@Table(name = "add_tbl")
public class Add extends Executable<ServerProxy, Status> {
    private Long wallId;
    private Long userId;
    private String googleId;
    private String fbId;

    public Add() {
    }

    public Add(Long wallId, UserInfo userInfo) {
        this.wallId = wallId;
        this.userId = userInfo.getId();
        this.googleId = userInfo.getGoogleId();
        this.fbId = userInfo.getFbId();
    }

    Status execute(ServerProxy proxy) throws Exception {
        Status status;
        // A null or non-positive wall id returns BAD_INPUT without calling the server; for
        // example, wallId 0 gives BAD_INPUT.
        if (wallId == null || wallId <= 0L) {
            status = Status.BAD_INPUT;
        } else {
            // Rebuilds a UserInfo from the three stored ids, because only these fields are
            // persisted.
            final UserInfo uinfo = new UserInfo();
            uinfo.setId(userId);
            uinfo.setGoogleId(googleId);
            uinfo.setFbId(fbId);
            status = proxy.add(wallId, uinfo);
        }
        return status;
    }

    /**
     * There is no offline result: while offline the caller gets null, and the operation stays
     * saved in add_tbl for sync.
     */
    Status offline() {
        return null;
    }

    @Column
    public Long getWallId() {
        return wallId;
    }

    public void setWallId(Long wallId) {
        this.wallId = wallId;
    }

    @Column
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Column
    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    @Column
    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }
}
