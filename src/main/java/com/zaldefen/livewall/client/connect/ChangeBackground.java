/*
 * A replayable operation that sets a wall's background path through the server proxy. The wall id
 * and path are stored as columns of change_bkg_tbl, and log() gives a one-line description of the
 * operation.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.connect.server.ServerProxy;

import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;

/**
 * ChangeBackground
 */
@Table(name = "change_bkg_tbl")
public class ChangeBackground extends Executable<ServerProxy, Status> {
    private Long wallId;

    private String path;

    public ChangeBackground() {
    }

    public ChangeBackground(Long wallId, String path) {
        this.wallId = wallId;
        this.path = path;
    }

    /**
     * Passes the stored wall id and path unchanged; no input check is made here.
     */
    Status execute(ServerProxy proxy) throws Exception {
        return proxy.changeBackground(wallId, path);
    }

    @Override
    public String log() {
        return "Change background: wallId = " + wallId + " path = " + path;
    }

    /**
     * While offline the caller gets OFFLINE, and the change waits in the table for sync.
     */
    Status offline() {
        return Status.OFFLINE;
    }

    @Column
    public Long getWallId() {
        return wallId;
    }

    public void setWallId(Long wallId) {
        this.wallId = wallId;
    }

    @Column
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
