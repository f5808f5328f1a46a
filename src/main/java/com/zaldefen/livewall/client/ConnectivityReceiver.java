/*
 * Reacts to connectivity broadcasts by starting one background pass that syncs the storage,
 * server, public and sign-in proxies from the application context. A volatile flag on the receiver
 * instance keeps a second pass from starting while one is still running.
 */
package com.zaldefen.livewall.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldefen.livewall.connect.server.PublicProxy;
import com.zaldefen.livewall.connect.server.ServerProxy;
import com.zaldefen.livewall.connect.server.SignInProxy;
import com.zaldefen.livewall.connect.server.StorageProxy;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Set on the main thread before the task starts and cleared on the background thread when it
     * ends, hence volatile.
     */
    private volatile boolean isSynchronizing;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (!noConnectivity) {
            NetworkInfo currentNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A pass starts only when the network info extra is present and reports connected, and
            // no pass is already running; a missing extra does nothing.
            if (currentNetworkInfo != null && currentNetworkInfo.isConnected() && !isSynchronizing) {
                AsyncTask<Object, Object, Object> checkUnsent = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        StorageProxy storageProxy = WallApplication.getAppContext().getStorageProxy();
                        ServerProxy serverProxy = WallApplication.getAppContext().getServerProxy();
                        PublicProxy publicProxy = WallApplication.getAppContext().getPublicProxy();
                        SignInProxy signInProxy = WallApplication.getAppContext().getSignInProxy();
                        try {
                            // The proxies sync in this order, and an exception from one skips
                            // those after it until the next broadcast.
                            storageProxy.sync();
                            serverProxy.sync();
                            publicProxy.sync();
                            signInProxy.sync();
                        } catch (Exception e) {
                            Log.e("Livewall", "Sync failed: ", e);
                        }
                        // Cleared after the catch, so a failed pass still lets a later broadcast
                        // start a new one.
                        isSynchronizing = false;
                        return null;
                    }
                };
                isSynchronizing = true;
                checkUnsent.execute();
            }

        }
    }
}
