/*
 * Builds and posts one status-bar notification for a wall action that added a user, worded by
 * whether the current user is the one who was added. Tapping it opens TheWallActivity with the
 * action packed as a bundle extra, and the notification then clears itself.
 */
package com.zaldefen.livewall.client.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.TheWallActivity;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.UserAddedWallAction;
import com.zaldefen.livewall.common.UserInfo;

public class NotificationUtils {

    /**
     * Serves as both the notification id and the pending-intent request code, so each new
     * notification replaces the one before it.
     */
    public static final int USER_ADDED_NOTIFICATION_ID = 1;


    public static void showUserAddedNotification(UserAddedWallAction action) {

        UserInfo me = WallApplication.getAppContext().getUserInfo();
        String msg;
        String title;

        // If the added user is the current user, the title names who shared the wall; otherwise it
        // names the user who was added.
        if (action.getUserId().equals(me.getId())) {
            title = action.getActorFullName();
            msg = "I've shared a wall with you!";
        } else {
            title = action.getUserFullName();
            msg = "... was added to a wall!";
        }

        NotificationManager mgr =
                (NotificationManager) WallApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification =
                new Notification(R.drawable.icon, title, System.currentTimeMillis());

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent = new Intent(WallApplication.getAppContext(), TheWallActivity.class);

        // Reuses a wall activity already at the top of its task and closes any activities above
        // it, instead of stacking another copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.putExtra("bundle", action.asBundle());

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so the
        // extras always carry this action.
        PendingIntent contentIntent =
                PendingIntent.getActivity(WallApplication.getAppContext(), USER_ADDED_NOTIFICATION_ID, notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);


        notification.setLatestEventInfo(WallApplication.getAppContext(), title, msg, contentIntent);

        mgr.notify(USER_ADDED_NOTIFICATION_ID, notification);
    }
}
