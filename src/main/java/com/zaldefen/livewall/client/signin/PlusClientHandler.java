/*
 * Manages a Google+ client connection and, once connected, signs the account in to the app's
 * server. On connect it stores the current person, notifies listeners and starts validation: in
 * the background it fetches an OAuth token for the account, queues a SignInJob with that token and
 * waits for the resulting UserInfo. Listeners then hear validated or failedToValidate. A
 * connection failure is kept in connResult, so a caller can check hasResolution and start the
 * resolution from an activity. Every notification iterates over a copy of the listener list, so
 * listeners may add or remove themselves while being called.
 */
package com.zaldefen.livewall.client.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.zaldefen.livewall.client.ServerUtilities;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.jobs.SignInJob;
import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.UserInfo;

import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class PlusClientHandler {

    private static final String TAG = "Livewall :: Google+";

    private Context context;

    private PlusClient plusClient;

    /**
     * Guarded by this object's lock through addListener, removeListener and cloneListeners;
     * dispatch never iterates over it directly.
     */
    private LinkedList<ConnectionListener> connListeners = new LinkedList<ConnectionListener>();

    private Person googleUser;

    /**
     * The last connection failure; cleared before reconnecting in reset, in forceReconnect and
     * when startResolution cannot send its intent.
     */
    private ConnectionResult connResult;

    /**
     * Server-side user from the last successful validation; null before that, after a failed
     * validation and after a disconnect.
     */
    private UserInfo user;

    /**
     * Set while the user is asked to consent to the token, so the account is kept for the next
     * connect.
     */
    private volatile boolean consentAsked;

    public PlusClientHandler(Context ctx) {

        context = ctx;

        GooglePlayServicesClient.ConnectionCallbacks cb = new GooglePlayServicesClient.ConnectionCallbacks() {

            @Override
            public void onConnected() {
                // Set before listeners are told, so a listener can read getGooglePerson inside
                // connected().
                googleUser = plusClient.getCurrentPerson();
                LinkedList<ConnectionListener> lis = cloneListeners();
                for (ConnectionListener l : lis) {
                    l.connected();
                }
                // Validation starts after every connect, including the reconnect that reset makes.
                validate();
            }

            @Override
            public void onDisconnected() {
                googleUser = null;
                user = null;
                LinkedList<ConnectionListener> lis = cloneListeners();
                for (ConnectionListener l : lis) {
                    l.disconnected();
                }
            }
        };

        GooglePlayServicesClient.OnConnectionFailedListener fcb = new GooglePlayServicesClient.OnConnectionFailedListener() {

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                connResult = result;
                LinkedList<ConnectionListener> lis = cloneListeners();
                for (ConnectionListener l : lis) {
                    l.failedToConnect(result);
                }
            }
        };

        plusClient = new PlusClient.Builder(
                context,
                cb,
                fcb)
                .setVisibleActivities(
                        "http://schemas.google.com/AddActivity",
                        "http://schemas.google.com/BuyActivity")
                .build();
    }

    /**
     * getAuthToken blocks, and so does waiting on the job's Future, so both run in doInBackground.
     * Listener calls and changes to user happen in onPostExecute on the main thread.
     */
    private void validate() {

        AsyncTask<Object, Void, UserInfo> task = new AsyncTask<Object, Void, UserInfo>() {

            @Override
            protected UserInfo doInBackground(Object... o) {

                String token = getAuthToken();

                if (token == null) {
                    return null;
                }


                AuthInfo auth = new AuthInfo(AuthInfo.Service.GOOGLE, token);

                auth.setRegId(ServerUtilities.registrationId);

                SignInJob job = SignInJob.getInstance();

                job.setAuthInfo(auth);

                // The job runs on the application's queue; this thread blocks on get until the job
                // finishes and then reads the job's result.
                Future result = WallApplication.getAppContext().getQueue().addJob(job);

                try {
                    result.get();

                    // A null result here also takes the failure path in onPostExecute.
                    return job.getResult();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Execution interrupted: ", e);
                } catch (ExecutionException e) {
                    Log.e(TAG, "Execution exception: ", e);
                }

                // An interrupt or a failure inside the job ends as null and is treated like a
                // missing token.
                return null;
            }

            @Override
            protected void onPostExecute(UserInfo result) {
                if (result != null) {
                    user = result;
                    LinkedList<ConnectionListener> lis = cloneListeners();
                    for (ConnectionListener l : lis) {
                        l.validated();
                    }
                } else {
                    user = null;
                    // Clearing the default account makes the next connect ask for an account
                    // again; not while the user is asked to consent.
                    if (!consentAsked) {
                        reset();
                    }
                    // The flag covers only one failed validation, so the next failure resets the
                    // account again.
                    consentAsked = false;
                    LinkedList<ConnectionListener> lis = cloneListeners();
                    for (ConnectionListener l : lis) {
                        l.failedToValidate();
                    }
                }
            }
        };

        task.execute();
    }

    private void reset() {
        // Does nothing while disconnected; otherwise the reconnect brings onConnected or
        // onConnectionFailed again.
        if (plusClient.isConnected()) {
            plusClient.clearDefaultAccount();
            plusClient.disconnect();
            connResult = null;
            plusClient.connect();
        }
    }

    private synchronized LinkedList<ConnectionListener> cloneListeners() {
        return new LinkedList<ConnectionListener>(connListeners);
    }

    public boolean isConnected() {
        return plusClient.isConnected();
    }

    public void connect() {
        plusClient.connect();
    }

    public void disconnect() {
        plusClient.disconnect();
    }

    /**
     * Blocking. Returns null when no account is selected or when token retrieval fails for any
     * reason; when the user must consent first, the consent screen is started.
     */
    public String getAuthToken() {
        String user = plusClient.getAccountName();
        String token = null;

        if (user != null) {
            try {
                token = GoogleAuthUtil.getToken(
                        context,
                        user,
                        "oauth2:https://www.googleapis.com/auth/plus.login");
            } catch (UserRecoverableAuthException e) {
                // Set before the consent screen opens, so onPostExecute on the main thread sees it
                // and skips the reset. NEW_TASK is needed because the stored context need not be
                // an activity.
                consentAsked = true;
                context.startActivity(e.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                // Any other failure yields null, and only the account name is logged.
                Log.e(TAG, "Failed to retrieve token for account: " + user);
            }
        }

        return token;
    }

    public boolean hasResolution() {
        return (connResult != null) && connResult.hasResolution();
    }

    /**
     * Call only after hasResolution returned true, since connResult is used without a null check.
     * If the resolution intent cannot be sent, the stored failure is dropped and a plain connect
     * is tried instead.
     */
    public void startResolution(Activity activity, int code) {
        try {
            connResult.startResolutionForResult(activity, code);
        } catch (IntentSender.SendIntentException e) {
            connResult = null;
            plusClient.connect();
        }
    }

    /**
     * Removing first keeps each listener in the list only once and moves a re-added one to the
     * end, so it is notified last.
     */
    public synchronized void addListener(ConnectionListener l) {
        connListeners.remove(l);
        connListeners.add(l);
    }

    public synchronized void removeListener(ConnectionListener l) {
        connListeners.remove(l);
    }

    public UserInfo getUser() {
        return user;
    }

    public Person getGooglePerson() {
        return googleUser;
    }

    /**
     * Drops any stored failure, so hasResolution reads false until a new failure arrives, then
     * connects.
     */
    public void forceReconnect() {
        connResult = null;
        plusClient.connect();
    }
}
