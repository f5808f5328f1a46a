/*
 * Uploads an HTTP body to a StorageProxy and can be stored as a row of "upload_tbl" so it can be
 * executed later. execute sends either the live entity or, once bytes is set, a ByteArrayEntity
 * rebuilt from bytes and the content type, then keeps the returned key in value. update then adds
 * key and value to the Send row named by sendPk. offline wraps this object in an OFFLINE DataInfo
 * so a caller can recover and persist it.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.common.DataInfo;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.connect.server.StorageProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;
import org.jboss.capedwarf.common.tools.IOUtils;

@Table(name = "upload_tbl")
public class Upload extends Executable<StorageProxy, DataInfo> {
    /**
     * Once non-null, execute sends this array instead of entity; getBytes fills it from the
     * entity.
     */
    private byte[] bytes;
    private String contentType;

    private Long sendPk;
    private String key;
    private String value;

    // Not persisted
    private HttpEntity entity;

    public Upload() {
    }

    public Upload(HttpEntity entity) {
        this.entity = entity;
    }

    @Override
    public DataInfo execute(StorageProxy target) throws Exception {
        DataInfo dataInfo;
        if (bytes == null) {
            dataInfo = target.upload(entity);
        } else {
            ByteArrayEntity e = new ByteArrayEntity(bytes);
            e.setContentType(getContentType());
            dataInfo = target.upload(e);
        }
        // update passes value to Send.addUpload, so execute must have succeeded first or null is
        // recorded.
        value = dataInfo.getKey();
        return dataInfo;
    }

    @Override
    DataInfo offline() {
        DataInfo info = new DataInfo(Status.OFFLINE);
        info.setMisc(this);
        return info;
    }

    @Override
    void update(Database db) {
        // If no Send row exists for sendPk, nothing is recorded and nothing is saved.
        Send send = db.get(Send.class, sendPk);
        if (send != null) {
            send.addUpload(key, value);
            db.save(send);
        }
    }

    @Column
    public byte[] getBytes() throws IOException {
        // The entity stream is read and closed only on the first call; later calls return the
        // cached array, and entity must be set while bytes is still null.
        if (bytes == null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            IOUtils.copyAndClose(entity.getContent(), baos);
            bytes = baos.toByteArray();
        }
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Column
    public String getContentType() {
        String contentType;
        // An explicitly set content type wins over the entity's header; with neither, the result
        // is null.
        if (this.contentType != null) {
            contentType = this.contentType;
        } else if (entity != null) {
            contentType = entity.getContentType().getValue();
        } else {
            contentType = null;
        }
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Column
    public Long getSendPk() {
        return sendPk;
    }

    public void setSendPk(Long sendPk) {
        this.sendPk = sendPk;
    }

    @Column
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
