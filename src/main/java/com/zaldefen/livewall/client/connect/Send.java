/*
 * A replayable operation that sends a Message to its wall through the server proxy. The whole
 * message is persisted in send_tbl as gzipped JSON bytes. The wall id column is read from the
 * message and is not stored on its own.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.common.CounterInfo;
import com.zaldefen.livewall.common.Message;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jboss.capedwarf.common.serialization.JSONSerializator;
import org.jboss.capedwarf.common.sql.Column;
import org.jboss.capedwarf.common.sql.Table;

/**
 * Send
 */
@Table(name = "send_tbl")
public class Send extends Executable<ServerProxy, CounterInfo> {
    private Message message;

    public Send() {
    }

    public Send(Message message) {
        this.message = message;
    }

    protected static byte[] toBytes(Message message) throws IOException {
        return JSONSerializator.GZIPPED.serialize(message);
    }

    protected static Message toMessage(byte[] bytes) throws IOException {
        return JSONSerializator.GZIPPED.deserialize(new ByteArrayInputStream(bytes), Message.class);
    }

    CounterInfo execute(ServerProxy proxy) throws Exception {
        // The target wall comes from the message itself, not from a separate field.
        return proxy.send(message.getWallId(), message);
    }

    CounterInfo offline() {
        return new CounterInfo(Status.OFFLINE, -1L);
    }

    /**
     * Put an entry into the message
     * 
     * @param file the key
     * @param blobKey the value
     */
    void addUpload(String file, String blobKey) {
        // Puts one file-to-blob-key entry into the message, which changes what the msg column will
        // serialize next.
        message.put(file, blobKey);
    }

    @Column
    public byte[] getMsg() throws IOException {
        return toBytes(message);
    }

    /**
     * Deserializes the stored bytes back into the message; getWallId depends on this having run.
     */
    public void setMsg(byte[] msg) throws IOException {
        message = toMessage(msg);
    }

    @Column
    public Long getWallId() throws IOException {
        // Derived from the message, so this getter needs the message to be set first.
        return message.getWallId();
    }

    /**
     * Ignores the value, because the wall id column is always derived from the message.
     */
    public void setWallId(Long id) throws IOException {
    }

    public String log() {
        return "Message sent";
    }
}
