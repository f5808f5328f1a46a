/* Stand-in for Google Play Services, which can't be had here: only the members this app calls. */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * A client that never connects: connect reports SERVICE_MISSING to the failure listener.
 */
public class PlusClient {
    private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

    PlusClient(GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public void connect() {
        // The failure reaches the listener synchronously inside connect, whereas the real client
        // reports connection results asynchronously.
        failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public void clearDefaultAccount() {
    }

    public String getAccountName() {
        return null;
    }

    public Person getCurrentPerson() {
        return null;
    }

    public static class Builder {
        private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

        /**
         * The context and connection callbacks are dropped, so onConnected is never called.
         */
        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                       GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            this.failedListener = failedListener;
        }

        public Builder setVisibleActivities(String... activities) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(failedListener);
        }
    }
}
