/*
 * Pushes local wall content to the server and loads wall membership back, through static methods
 * that share the wall id held by WallItemsRepository. publishWallOnServer creates the wall when
 * that id is null or -1 and moves every stored item with wall id -1 onto the new id; while the id
 * is -1, post queues nothing. Posting runs on the application's job queue and invitations run in
 * an AsyncTask. The members loader is a thread the caller starts, and it answers through two
 * handlers.
 */
package com.zaldefen.livewall.client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.zaldefen.livewall.client.connect.UploadAndSendAction;
import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.db.Param;
import com.zaldefen.livewall.client.graphics.LocalWall;
import com.zaldefen.livewall.client.graphics.LocalWallItem;
import com.zaldefen.livewall.client.graphics.Transferable;
import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.jobs.Job;
import com.zaldefen.livewall.client.storage.StorageItem;
import com.zaldefen.livewall.client.storage.TempFileStore;
import com.zaldefen.livewall.client.util.UserInfoParcelable;
import com.zaldefen.livewall.common.CounterInfo;
import com.zaldefen.livewall.common.Message;
import com.zaldefen.livewall.common.StatusInfo;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;

public final class ServerUtilities {

    public static String registrationId = null;
    public static String deviceId = null;
    
    /**
     * Cleared by publishWallOnServer each time it returns true, including when the wall already
     * had an id; left unchanged when publishing fails.
     */
    public static boolean waitingForTheWallToBePublished = false;
    public static boolean waitingForRegistration = false;
    
    public static void postItem(Transferable item) {
        post(item);
    }

    private static void post(final Transferable item) {
        final Map<String, Object> params = item.getSerializedItem();

        // With an id of -1 the wall is not yet published, and the item is dropped without a job or
        // a log entry.
        if (WallItemsRepository.getInstance().getWallId() != -1) {
            final Message msg = new Message(params);
            msg.setWallId(WallItemsRepository.getInstance().getWallId());

            // register the upload and send as a job to be executed by the job queue
            WallApplication.getAppContext().getQueue().addJob(new Job() {
                @Override
                protected Object execute() {
                    UploadAndSendAction uasa = new UploadAndSendAction(msg);

                    try {

                        // Storage items upload their file first through the same action object, so
                        // the upload finishes before send is called within this one job.
                        if (item instanceof StorageItem) {
                            uploadStorageItem(uasa, (StorageItem) item);
                        }

                        CounterInfo ci = uasa.send();
                        Log.d("Livewall", String.format("Sent to %s devices [%s].", ci.getCounter(), ci.getStatus()));

                    } catch (Exception e) {
                        Log.e("Livewall", "Send failed.", e);
                    }

                    return null;
                }
            });
        }

    }

    /**
     * Saves the item to a temporary file and posts it with the item's MIME type under its id key.
     * On a non-null server id, that id and the temp file's path are written into the item, which
     * is then converted to local form and stored. The item must also be a WallItem, or the casts
     * throw ClassCastException. Returns null when no file is needed or the server gives no id.
     */
    private static String uploadStorageItem(UploadAndSendAction uasa, StorageItem item) throws IOException {
        if (!item.requiresStorage()) return null; // not needed to save real file

        TempFileStore s = WallApplication.getAppContext().getStorage().getTempStore();

        File tempFile = s.save(item);

        HttpEntity entity = new FileEntity(tempFile, item.getMimeType());

        String id = uasa.execute(entity, item.getIdKey());

        if (id != null) {
            item.getIdUpdater().updateValue(id);
            item.getPathUpdater().updateValue(tempFile.getAbsolutePath());
            ((WallItem) item).globalToLocal();
            WallItemsRepository.getInstance().storeItem((WallItem) item);
        }

        return id;
    }

    /**
     * Sends invitations to the current wall for the given users in the background.
     *
     * @param context current context.
     * @param o list of {@link UserInfoParcelable} users to invite.
     */
    public static void sendInvitations(Context context, final Object o) {

        // The argument must be an ArrayList, or this cast throws ClassCastException before any
        // task starts; wrong element types only fail inside the task.
        final ArrayList<UserInfoParcelable> selectedUsers = (ArrayList<UserInfoParcelable>) o;

        final AsyncTask<Object, Void, Object> invitationSenderTask = new AsyncTask<Object, Void, Object>() {
            protected Object doInBackground(Object... toBeInvited) {
                WallApplication ma = WallApplication.getAppContext();

                ServerProxy srv = ma.getServerProxy();

                for (int i = 0; i < ((ArrayList<UserInfoParcelable>) toBeInvited[0]).size(); i++) {
                    UserInfoParcelable user = ((ArrayList<UserInfoParcelable>) toBeInvited[0]).get(i);
                    // The wall id is read again for each user, so a wall published while the loop
                    // runs is used for the remaining users; with a null or non-positive id, each
                    // user gets only a warning.
                    Long wallId = WallItemsRepository.getInstance().getWallId();
                    if(wallId != null && wallId > 0){
                        srv.add(wallId, user);
                    } else {
                        Log.w("Ludus", "Null or non-positive wallId: " + wallId);
                    }
                }

                return null;
            }

        };

        invitationSenderTask.execute(o);

    }

    /**
     * Returns true without contacting the server when the repository already holds an id other
     * than null or -1.
     */
    public static boolean publishWallOnServer() {
        Long currentWallId = WallItemsRepository.getInstance().getWallId();
        //if the id is -1 (new), we need to send the wall to the server
        if (((currentWallId != null && currentWallId == -1))
                || currentWallId == null) {
            ServerProxy sp = null;
            try {
                WallApplication ma = WallApplication.getAppContext();

                sp = ma.getServerProxy();

                WallInfo wallInfo = new WallInfo();

                // fixed default wall name
                wallInfo.setName(WallItemsRepository.MY_FIRST_WALL);
                UserInfo ownerInfo = WallApplication.getAppContext().getUserInfo();
                LocalWall wall = WallItemsRepository.getInstance().getActiveWall();

                if (ownerInfo != null && ownerInfo.getFullName() != null) {
                    wall.setOwnerName(ownerInfo.getFullName());
                    wall.setOwnerId(ownerInfo.getId());
                    wall.setSelected(true);
                }


                wallInfo.setPath(WallItemsRepository.getInstance().getBackgroundPath());

                // The local wall takes its path, id and name only after createWall succeeds, so a
                // failed call leaves them unchanged. The id comes from the returned StatusInfo:
                // for example, an id of 42 becomes this wall's id and the wall id of each item
                // below.
                StatusInfo createInfo = sp.createWall(wallInfo);
                wall.setPath(wallInfo.getPath());
                wall.setWallId(createInfo.getId());
                wall.setName(wallInfo.getName());

                Database db = DatabaseFactory.getInstance();
                // Items saved with wall id -1 were drawn before any wall existed; each is moved to
                // the new id and saved, and a failure midway leaves the rest at -1 while the
                // method returns false.
                List<LocalWallItem> items = db.select(LocalWallItem.class, new Param("wallId", -1L));
                // every item drawn before publishing belongs to the new wall
                for (LocalWallItem wi : items) {
                    wi.setWallId(createInfo.getId());
                    db.save(wi);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        waitingForTheWallToBePublished = false;
        return true;
    }

    /**
     * Returns an unstarted thread. It fetches every wall from the server and, for the one matching
     * wallId, sends its members as a parcelable list under the key members to
     * membersOfWallLoadedHandler. If none matches, or anything throws (including a null member
     * list or a null success handler), errorHandler, when not null, gets an empty message with
     * what 0.
     */
    public static Thread createMembersListLoaderThread(final long wallId, final android.os.Handler membersOfWallLoadedHandler, final android.os.Handler errorHandler) {

        Thread membersListLoaderThread = new Thread(new Runnable() {
            public void run() {
                try {
                    WallApplication ma = WallApplication.getAppContext();

                    ServerProxy srv = ma.getServerProxy();

                    List<WallInfo> walls = srv.getWalls().getWallInfos();

                    for (WallInfo wi : walls) {
                        if (wi.getWallId().equals(wallId)) {
                            List<UserInfo> members = wi.getMembers();
                            ArrayList<UserInfoParcelable> membersParc = new ArrayList<UserInfoParcelable>();
                            for(UserInfo member : members){
                                membersParc.add(new UserInfoParcelable(member));
                            }
                            Bundle data = new Bundle();
                            data.putParcelableArrayList("members", membersParc);
                            android.os.Message msg = new android.os.Message();
                            msg.setData(data);
                            // Returning here keeps the no-match error message below from also
                            // being sent.
                            membersOfWallLoadedHandler.sendMessage(msg);
                            //success
                            return;

                        }

                    }
                    // no wall matches wallId
                    if (errorHandler != null) {
                        errorHandler.sendEmptyMessage(0);
                    }
                } catch (Throwable e) {
                    if (errorHandler != null) {
                        errorHandler.sendEmptyMessage(0);
                    }
                }

            }
        });

        return membersListLoaderThread;
    }
}
