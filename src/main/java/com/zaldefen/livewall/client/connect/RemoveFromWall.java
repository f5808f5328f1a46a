/*
 * A replayable request that removes the current user from a wall, stored by wall id in
 * remove_from_wall_tbl.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.connect.server.ServerProxy;

import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;

/**
 * RemoveFromWall
 */
@Table(name = "remove_from_wall_tbl")
public class RemoveFromWall extends Executable<ServerProxy, Status> {
    private Long wallId;

    public RemoveFromWall() {
    }

    public RemoveFromWall(Long wallId) {
        this.wallId = wallId;
    }

    Status execute(ServerProxy proxy) throws Exception {
        return proxy.removeFromWall(wallId);
    }

    Status offline() {
        // No offline result: the caller gets null while the request stays saved.
        return null;
    }

    @Column
    public Long getWallId() {
        return wallId;
    }

    public void setWallId(Long wallId) {
        this.wallId = wallId;
    }
}
