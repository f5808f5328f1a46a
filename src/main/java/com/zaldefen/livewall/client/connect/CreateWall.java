/*
 * Carries a WallInfo for a createWall call on the server proxy. The whole WallInfo is persisted in
 * createwall_tbl as one gzipped JSON byte column.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.StatusInfo;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jboss.capedwarf.common.serialization.JSONSerializator;
import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;

/**
 * CreateWall
 */
@Table(name = "createwall_tbl")
public class CreateWall extends Executable<ServerProxy, StatusInfo> {
    private WallInfo wallInfo;

    public CreateWall() {
    }

    public CreateWall(WallInfo wallInfo) {
        this.wallInfo = wallInfo;
    }

    StatusInfo execute(ServerProxy proxy) throws Exception {
        return proxy.createWall(wallInfo);
    }

    StatusInfo offline() {
        // The offline result wraps OFFLINE in a StatusInfo.
        return new StatusInfo(Status.OFFLINE);
    }

    /**
     * toBytes and toWallInfo are inverses through the same gzipped JSON serializer. The getter and
     * setter of the wallInfoBytes column use them, so the object is converted to and from bytes
     * each time that column is read or written.
     */
    protected static byte[] toBytes(WallInfo wallInfo) throws IOException {
        return JSONSerializator.GZIPPED.serialize(wallInfo);
    }

    protected static WallInfo toWallInfo(byte[] bytes) throws IOException {
        return JSONSerializator.GZIPPED.deserialize(new ByteArrayInputStream(bytes), WallInfo.class);
    }

    @Column
    public byte[] getWallInfoBytes() throws IOException {
        return toBytes(wallInfo);
    }

    public void setWallInfoBytes(byte[] bytes) throws IOException {
        wallInfo = toWallInfo(bytes);
    }
}
