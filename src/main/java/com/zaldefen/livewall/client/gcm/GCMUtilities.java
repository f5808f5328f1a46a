package com.zaldefen.livewall.client.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zaldefen.livewall.client.ServerUtilities;

/**
 * Static helpers for GCM registration and on-screen status broadcasts.
 */
public final class GCMUtilities {


    public static final String TAG = "Livewall";
    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";
    //The project ID obtained from google API console
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";






    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static public void displayMessage(Context context, String message) {
        // Receivers registered for DISPLAY_MESSAGE_ACTION read the text from EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }


    public static void registerForGCM(final Context context) {
        // Make sure the device has the proper dependencies.
        try {
            // A failed device check only warns. The manifest check and registration still run.
            GCMRegistrar.checkDevice(context);
        } catch (Exception e) {
            Log.e(GCMUtilities.TAG, "GCM not available!");
            Toast.makeText(context, "Google Cloud Messaging init failure - Wall sharing unavailable!", Toast.LENGTH_LONG).show();
        }
        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(context);

        final String gcmRegId = GCMRegistrar.getRegistrationId(context);

        // Check if already registered
        if (!ServerUtilities.waitingForRegistration) {
            //we don't have a current gcm request - we must

            if (ServerUtilities.registrationId == null || ServerUtilities.registrationId.trim().length() == 0 ||
                    !ServerUtilities.registrationId.equals(gcmRegId) ) {

                // A request is sent only when no request is pending and the known id is null,
                // blank or differs from GCMRegistrar's.
                AsyncTask<Object, Void, Void> registerTask = new AsyncTask<Object, Void, Void>() {
                    @Override
                    protected Void doInBackground(Object... params) {

                        // The result arrives asynchronously in GCMIntentService.onRegistered,
                        // which clears waitingForRegistration and stores the new id.
                        GCMRegistrar.register(context, SENDER_ID);
                        return null;
                    }


                    @Override
                    protected void onPostExecute(Void aVoid) {
                    }
                };
                // Set before the request goes out, so a second call waits and the callback's clear
                // is not overwritten.
                ServerUtilities.waitingForRegistration = true;
                registerTask.execute();
            }

        }



    }


}
