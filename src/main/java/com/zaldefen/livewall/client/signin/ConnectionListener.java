/*
 * Callbacks for a sign-in client's connection state and for whether the server accepted the
 * signed-in account.
 */
package com.zaldefen.livewall.client.signin;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionListener {

    public void connected();

    public void failedToConnect(ConnectionResult result);

    public void disconnected();

    public void validated();

    public void failedToValidate();
}
