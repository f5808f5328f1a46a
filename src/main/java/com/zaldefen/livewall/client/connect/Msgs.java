/*
 * A replayable request that pushes a wall, given by its id, through the server proxy. The result
 * is a CounterInfo, and the wall id is stored in wall_msgs.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.common.CounterInfo;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.io.IOException;

import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;

/**
 * Msgs
 */
@Table(name = "wall_msgs")
public class Msgs extends Executable<ServerProxy, CounterInfo> {
    private Long wallId;

    public Msgs() {
    }

    public Msgs(Long wallId) {
        this.wallId = wallId;
    }

    CounterInfo execute(ServerProxy proxy) throws Exception {
        return proxy.pushWall(wallId);
    }

    CounterInfo offline() {
        // While offline the result is OFFLINE with a counter of -1.
        return new CounterInfo(Status.OFFLINE, -1L);
    }

    @Column
    public Long getWallId() throws IOException {
        return wallId;
    }

    public void setWallId(Long id) throws IOException {
        wallId = id;
    }
}
