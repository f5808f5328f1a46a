/*
 * A replayable operation that either connects to or disconnects from a wall, selected by one
 * stored boolean. Both the wall id and the boolean are columns of conn_tbl.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.connect.server.ServerProxy;

import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;

/**
 * Connect
 */
@Table(name = "conn_tbl")
public class Connect extends Executable<ServerProxy, Status> {
    private Long wallId;

    /**
     * True calls proxy.connect and false calls proxy.disconnect, so one table holds both kinds of
     * request.
     */
    private boolean connect;

    public Connect() {
    }

    public Connect(Long wallId, boolean connect) {
        this.wallId = wallId;
        this.connect = connect;
    }

    Status execute(ServerProxy proxy) {
        return connect ? proxy.connect(wallId) : proxy.disconnect(wallId);
    }

    Status offline() {
        // While offline both directions return OFFLINE.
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
    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
