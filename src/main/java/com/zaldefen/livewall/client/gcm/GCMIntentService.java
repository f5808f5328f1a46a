/*
 * Handles Google Cloud Messaging callbacks for this device. Registration and unregistration are
 * turned into queued jobs that tell the server. Incoming messages are parsed from the "json" extra
 * into a Message and dispatched by type: items are added to WallItemsRepository, actions are
 * applied to it, background changes update the loaded wall or a stored one, and new content goes
 * to DynamicImages. A message whose source is this device's own id is not applied; instead it
 * queues an unregister job for another destination or a ping. Registration state lives in static
 * ServerUtilities fields that this class and GCMUtilities read and write.
 */
package com.zaldefen.livewall.client.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.zaldefen.livewall.client.ServerUtilities;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.content.DynamicImages;
import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.db.Param;
import com.zaldefen.livewall.client.graphics.BackgroundChangedWallAction;
import com.zaldefen.livewall.client.graphics.FloodFillWallItem;
import com.zaldefen.livewall.client.graphics.IconWallItem;
import com.zaldefen.livewall.client.graphics.LocalWall;
import com.zaldefen.livewall.client.graphics.LocalWallItem;
import com.zaldefen.livewall.client.graphics.PathWallItem;
import com.zaldefen.livewall.client.graphics.TextWallItem;
import com.zaldefen.livewall.client.graphics.UserAddedWallAction;
import com.zaldefen.livewall.client.graphics.WallAction;
import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.jobs.Job;
import com.zaldefen.livewall.client.jobs.PingJob;
import com.zaldefen.livewall.client.jobs.Queue;
import com.zaldefen.livewall.client.jobs.RunnableJob;
import com.zaldefen.livewall.client.jobs.SignInJob;
import com.zaldefen.livewall.client.jobs.UnregisterJob;
import com.zaldefen.livewall.client.notification.NotificationUtils;
import com.zaldefen.livewall.common.ContentInfo;
import com.zaldefen.livewall.common.DeviceInfo;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemType;
import com.zaldefen.livewall.common.Message;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.io.ByteArrayInputStream;

import org.jboss.capedwarf.common.serialization.JSONSerializator;
import org.jboss.capedwarf.common.serialization.Serializator;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The base service is given the same sender id that GCMUtilities registers with.
        super(GCMUtilities.SENDER_ID);
    }

    /**
     * One job instance is shared across registrations. onRegistered swaps its runnable and queues
     * it again, and getRegistrationJob hands it to jobs that must wait for it.
     */
    private static final RunnableJob regJob = new RunnableJob();

    /**
     * Returns the shared registration job while it is active, otherwise a job that counts as done,
     * so jobs behind it don't wait for a registration that is not coming.
     */
    public static Job getRegistrationJob() {
        if (regJob.isActive()) {
            return regJob;
        }
        else {
            return new Job() { //"null-job"

                @Override
                protected Object execute() {
                    return null;
                }

                @Override
                public boolean isDone() {
                    return true;
                }
            };
        }
    }


    private static final String TAG = "GCMIntentService";
    private long counter = 0;


    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        Log.i(TAG, "Received notification - the device is now registered on GCM: regId = " + registrationId);

        // The app status is marked as registered on GCM before the server has been told.
        WallApplication.getAppContext().getStatus().setGcmRegistered(true);

        // The previous id is read before the static field is overwritten, because the branch below
        // compares it with the new one.
        final String currentRegId = ServerUtilities.registrationId;
        // Clearing the flag lets GCMUtilities.registerForGCM send a new request the next time it
        // is called.
        ServerUtilities.waitingForRegistration = false;
        ServerUtilities.registrationId = registrationId;
        final Queue queue = WallApplication.getAppContext().getQueue();

        // Example: a stored id "a" and a new id "b" take the update branch. A null, blank or
        // identical stored id takes the register branch.
        if (currentRegId != null && currentRegId.trim().length() != 0 && !registrationId.equals(currentRegId)) {
            //we have to replace it on server and the local DB
            regJob.setRunnable(new Runnable() {
                @Override
                public void run() {
                    final ServerProxy server = WallApplication.getAppContext().getServerProxy();
                    final DeviceInfo ret = server.updateRegistration(
                            currentRegId, registrationId );

                    // The device id returned by the server is what onMessage compares each
                    // message's source against.
                    ServerUtilities.deviceId = ret.getDeviceId();

                }
            });
        }
        else {
            //we must register the device
            regJob.setRunnable(new Runnable() {
                @Override
                public void run() {
                    final ServerProxy server = WallApplication.getAppContext().getServerProxy();
                    final DeviceInfo info = server.register(registrationId);

                    ServerUtilities.deviceId = info.getDeviceId();

                    // The on-server mark is set only when the server returned a device id. Without
                    // that mark, onUnregistered skips the server call.
                    if (info.getDeviceId() != null) {
                        GCMRegistrar.setRegisteredOnServer(context, true);
                    }
                }
            });

        }

        // The shared job is queued on every registration callback, whichever runnable it now
        // holds.
        queue.addJob(regJob);

    }

    @Override
    protected void onUnregistered(final Context context, final String registrationId) {
        Log.i(TAG, "Device unregistered");

        WallApplication.getAppContext().getStatus().setGcmRegistered(false);

        GCMUtilities.displayMessage(context, "Device unregistered");
        // Only a device marked as registered on the server is removed there. The job is queued as
        // dependent on the SignInJob instance. It clears the mark and the stored registration id
        // only after the server call returns.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            WallApplication.getAppContext().getQueue().addDependentJob(
                    new Job() {

                        @Override
                        protected Object execute() {
                            final ServerProxy server = WallApplication.getAppContext().getServerProxy();
                            server.unregister(registrationId);
                            GCMRegistrar.setRegisteredOnServer(context, false);

                            ServerUtilities.registrationId = null;

                             return null;
                        }
                    }, SignInJob.getInstance()
            );


        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    @Override
    protected void onMessage(Context context, final Intent intent) {
        final Bundle bundle = intent.getExtras();
        // The payload is the JSON text in the "json" extra; a message without it is logged and
        // dropped.
        final String messageStr = bundle.getString("json");
        if (messageStr == null) {
            Log.e( "LiveWall", "Invalid message received via GCM: " + bundle );
            return;
        }

        final String src = bundle.getString( "gcm.s" );
        // gcm.s carries the sender's device id. When it equals ours, the message came from this
        // device and is not applied to the wall.
        if (src != null && src.equals(ServerUtilities.deviceId)) {
            // Our own message

            final String dest = bundle.getString( "gcm.d" );
            if( dest != null ) {
                // A destination other than this device gets an unregister job, unless one keyed on
                // that destination is already queued. With no destination, the shared ping job is
                // queued unless it is already active.
                if (!dest.equals(ServerUtilities.deviceId)) {
                    // See if there is already a queued job, if not, add new one ...
                    final Queue queue = WallApplication.getAppContext().getQueue();
                    UnregisterJob job = queue.getJobByKey(UnregisterJob.class, dest);
                    if (job == null) {
                        UnregisterJob retryJob = new UnregisterJob(dest);
                        queue.addRetryingJob( retryJob );
                    }
                }
            }
            else {
                final Queue queue = WallApplication.getAppContext().getQueue();
                final PingJob job = PingJob.getInstance();
                if (job.isActive() == false) {
                    queue.addRetryingJob( job );
                }
            }

            Log.w("LiveWall", "Received own message");
            return;
        }

        // Any exception from parsing or from a branch, including the empty photoId check, lands in
        // the catch below, which only logs the message text.
        try {
            final Serializator serializator = JSONSerializator.INSTANCE;
            // The JSON text is turned into bytes with the platform default charset before the
            // serializer reads it.
            final Message message = serializator.deserialize(new ByteArrayInputStream(messageStr.getBytes()), Message.class);

            final ItemMap msgMap = message.asMap();

            final ItemType msgType = message.getType();

            switch (msgType) {
                case TextWallItem: {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            WallItemsRepository.getInstance().addAndStoreItem(TextWallItem.fromMap(msgMap), false, true, true);
                        }
                    });
                    break;
                }

                case PathWallItem: {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            PathWallItem pathWallItem = PathWallItem.fromMap(msgMap);
                            // Path coordinates are rescaled by WallPainter.scaleFactor before
                            // being stored. The other item types are stored as received.
                            pathWallItem.fullRescale((float) WallPainter.scaleFactor);
                            WallItemsRepository.getInstance().addAndStoreItem(pathWallItem, false, true, true);
                        }
                    });

                    break;
                }

                case FloodFillWallItem:{
                    post(new Runnable() {
                        @Override
                        public void run() {
                            WallItem item = FloodFillWallItem.fromMap(msgMap);
                            WallItemsRepository.getInstance().addAndStoreItem(item, false, true, true);
                        }
                    });
                    break;
                }

                case IconWallItem:{
                    post(new Runnable() {
                        @Override
                        public void run() {
                            WallItemsRepository.getInstance().addAndStoreItem(IconWallItem.fromMap(msgMap), false, true, true);
                        }
                    });
                    break;
                }

                case PhotoWallItem: {
                    final String photoId = (String) msgMap.get("photoId");
                    // A photo item needs a photoId. A null or empty one throws before anything is
                    // posted.
                    if (photoId == null || photoId.length() == 0) {
                        throw new RuntimeException("Empty photoId on: " + messageStr);
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            WallItemsRepository.getInstance().addReceivedPhotoWallItem(photoId, msgMap);
                        }
                    });

                    break;
                }

                // These three action types share one path: WallAction.fromMap builds the concrete
                // action from the map and the repository applies it.
                case RemoveItemAction:
                case ReplaceItemAction:
                case ClearAllAction:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            WallItemsRepository.getInstance().performAction(WallAction.fromMap(msgMap));
                        }
                    });

                    break;

                case UserAddedAction: {
                    // Only a notification is shown for this action; the wall itself is not
                    // changed.
                    NotificationUtils.showUserAddedNotification((UserAddedWallAction) WallAction.fromMap(msgMap));
                    break;
                }
                case BackgroundChangedAction: {
                    BackgroundChangedWallAction bcwa = (BackgroundChangedWallAction) WallAction.fromMap(msgMap);

                    long loadedWallId = WallItemsRepository.getInstance().getWallId();


                    Database db = DatabaseFactory.getInstance();

                    // A change for the loaded wall updates it in memory, rebuilds the off-screen
                    // canvas and saves it. A change for any other wall edits only the database.
                    if (loadedWallId == bcwa.getWallId()) {
                        // The wall object is read before the reset and set back after it, so the
                        // same object stays active and then receives the new path.
                        LocalWall localWall = WallItemsRepository.getInstance().getActiveWall();
                        WallItemsRepository.getInstance().resetRepository(false);
                        WallItemsRepository.getInstance().setActiveWall(localWall);
                        localWall.setPath(bcwa.getPath());

                        WallPainter.initOffScreenCanvas(false, true);


                        db.save(localWall);


                    } else {
                        // Takes the first stored wall with that id. Its stored items are deleted
                        // before it is saved with the new path.
                        LocalWall w = db.select(LocalWall.class, new Param("wallId", bcwa.getWallId())).get(0);
                        w.setPath(bcwa.getPath());
                        db.delete(LocalWallItem.class, new Param("wallId", bcwa.getWallId()));
                        db.save(w);

                    }
                    break;

                }

                case NewContent:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // New content reads its ContentInfo from the deserialized message
                            // rather than from the map.
                            ContentInfo contentInfo = message.getContent();
                            DynamicImages.newContent(GCMIntentService.this.getApplicationContext(), contentInfo);
                        }
                    });
                    break;

                case Ping:
                    // A ping carries nothing to apply and is only logged.
                    Log.w("LiveWall", "It's ping!?!");
                    break;

            }

        } catch (Throwable t) {
            Log.e( "LiveWall", "Failed to parse JSON received via GCM: " + messageStr, t );
        }
        finally {
            // Runs for every message that got past the early returns, whether parsing succeeded or
            // not.
            Log.i("LiveWall", "onMessage done");
        }
    }

    private void post(final Runnable job) {
        // The job runs at once on the calling thread, so each branch completes before onMessage
        // returns and its exceptions reach that method's catch.
        job.run();
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        // Only logged; the deleted messages are not fetched again here.
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        // The error is shown through the DISPLAY_MESSAGE_ACTION broadcast as well as logged.
        GCMUtilities.displayMessage(context, "error >>> " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);

        GCMUtilities.displayMessage(context, "Recoverable error >>>> "  + errorId );
        // Whether to retry is left to the base class's answer.
        return super.onRecoverableError(context, errorId);
    }
}
