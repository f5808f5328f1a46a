/*
 * Uploads the attachments of one Message and then sends it, falling back to the Database when
 * storage is offline. Each execute call uploads one entity; if storage reports OFFLINE or throws
 * ExecutionException, the pending Upload is saved and linked to a Send wrapping the message,
 * created on the first such failure. After that, even successful uploads are added to the Send
 * instead of the message. send() either sends directly or saves the Send and returns an OFFLINE
 * counter of -1.
 */
package com.zaldefen.livewall.client.connect;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.util.DebugLogger;
import com.zaldefen.livewall.common.CounterInfo;
import com.zaldefen.livewall.common.DataInfo;
import com.zaldefen.livewall.common.Message;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.connect.server.ServerProxy;
import com.zaldefen.livewall.connect.server.StorageProxy;

import org.apache.http.HttpEntity;

public class UploadAndSendAction {
    private ServerProxy server;
    private StorageProxy storage;
    private Database database;

    // Data
    private Message msg;
    /**
     * Non-null means at least one upload went offline, so send() queues the message instead of
     * sending it.
     */
    private Send send;

    public UploadAndSendAction(Message msg) {
        server = WallApplication.getAppContext().getServerProxy();
        storage = WallApplication.getAppContext().getStorageProxy();
        // The database comes from whichever proxy implements DatabaseAware, checking server first.
        if (server instanceof DatabaseAware) {
            database = ((DatabaseAware) server).getDatabase();
        } else if (storage instanceof DatabaseAware) {
            database = ((DatabaseAware) storage).getDatabase();
        } else {
            throw new IllegalArgumentException("No DatabaseAware proxy!");
        }
        this.msg = msg;
    }

    public String execute(HttpEntity entity, String key) {
        DataInfo info = null;
        Upload upload = null;
        String s = null;
        try {
            info = storage.upload(entity);
            if (info.getStatus() == Status.OFFLINE) {
                // The cast expects misc to hold the Upload, as Upload.offline sets it.
                upload = (Upload) info.getMisc();
            }
        } catch (ExecutionException e) {
            upload = (Upload) e.getExecutable();
        }
        if (upload != null) {
            if (send == null) {
                send = new Send(msg);
                database.save(send);
            }
            // The Send was saved before this, so its pk can be stored for Upload.update to find
            // later.
            upload.setSendPk(send.getPk());
            upload.setKey(key);
            database.save(upload);
        } else {
            if (send != null) {
                send.addUpload(key, info.getKey());
            } else {
                msg.put(key, info.getKey());
                // The key is returned only when it went straight into the message; every other
                // path returns null.
                s = info.getKey();
            }
        }
        return s;
    }

    public CounterInfo send() {
        CounterInfo info;
        if (send == null) {
            DebugLogger.sendMessage(msg);
            info = server.send(msg.getWallId(), msg);
        } else {
            // Saving again stores uploads added through addUpload since the first save.
            database.save(send);
            info = new CounterInfo(Status.OFFLINE, -1L);
        }
        return info;
    }
}
