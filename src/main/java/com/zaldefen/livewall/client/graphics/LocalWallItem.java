/*
 * Stores one wall item as a database row. The item is kept either as a live WallItem or as the
 * JSON bytes of a Message. getMsg serializes the live item when no bytes were set. getWallItem
 * rebuilds the item from bytes loaded through setMsg. Rows sort by creation time.
 */
package com.zaldefen.livewall.client.graphics;

import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import org.jboss.capedwarf.common.serialization.JSONSerializator;
import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.SQLObject;

public class LocalWallItem extends SQLObject implements Comparable {

    /**
     * Once set by setMsg, these bytes are returned by getMsg as they are, even if the item
     * changes.
     */
    private byte[] wallItemBytes;
    private WallItem wallItem;
    private Long wallId, creationTime;
    private String uuid;
    private Boolean local;

    public LocalWallItem() {}

    /**
     * Copies only the uuid; wallId, creationTime and local stay null.
     */
    public LocalWallItem(WallItem wallItem) {
        this.wallItem = wallItem;
        this.uuid = wallItem.getUUID();
    }

    /**
     * Decodes the stored bytes on first use and keeps the result for later calls.
     */
    public WallItem getWallItem() {
        if (wallItem == null) {
            //was read from db
            Message message = null;
            try {
                message = JSONSerializator.INSTANCE.deserialize(new ByteArrayInputStream(wallItemBytes), Message.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ItemMap msgMap = message.asMap();
            wallItem = WallItem.fromMap(msgMap);
        }
        return wallItem;
    }

    private byte[] toBytes() throws IOException {
        byte[] wallItemBytes;
        if (this.wallItemBytes != null) {
            wallItemBytes = this.wallItemBytes;
        } else {
            // Wraps the item's serialized map in a Message carrying its wall id before encoding it
            // as JSON.
            Map<String, Object> params = wallItem.getSerializedItem();
            Message message = new Message(params);
            message.setWallId(wallItem.getWallId());
            wallItemBytes = JSONSerializator.INSTANCE.serialize(message);
        }
        return wallItemBytes;
    }

    private static Message toMessage(byte[] bytes) throws IOException {
        return JSONSerializator.INSTANCE.deserialize(new ByteArrayInputStream(bytes), Message.class);

    }

    @Column
    public byte[] getMsg() throws IOException {
        return toBytes();
    }

    public void setMsg(byte[] wallItemBytes) {
        this.wallItemBytes = wallItemBytes;
    }

    @Column
    public Long getWallId() {
        return wallId;
    }

    public void setWallId(Long wallId) {
        this.wallId = wallId;
    }

    @Column
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Column
    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    @Column
    public Boolean getLocal() {
        return local;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    /**
     * Ascending by creation time; if either time is null the two count as equal. A
     * non-LocalWallItem argument causes a ClassCastException.
     */
    public int compareTo(Object o) {
        LocalWallItem theOther = (LocalWallItem) o;
        return creationTime != null && theOther.getCreationTime() != null ?
                creationTime.compareTo(theOther.getCreationTime()) : 0;
    }
}
