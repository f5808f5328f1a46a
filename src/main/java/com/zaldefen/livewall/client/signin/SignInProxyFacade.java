/*
 * Passes the three sign-in calls straight through to the proxy that getProxy returns and adds no
 * logic of its own. It lists no executables.
 */
package com.zaldefen.livewall.client.signin;

import android.content.Context;

import com.zaldefen.livewall.client.connect.AbstractProxyFacade;
import com.zaldefen.livewall.client.connect.Executable;
import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.connect.server.SignInProxy;

import java.util.Collections;
import java.util.Set;

public class SignInProxyFacade extends AbstractProxyFacade<SignInProxy> implements SignInProxy {
	public SignInProxyFacade(Context context) {
		super(SignInProxy.class, context);
	}

	/**
	 * Returns an empty set, so this facade declares no Executable types.
	 */
	protected Set<Class<? extends Executable>> executables() {
		return Collections.emptySet();
	}

	public AuthInfo create() {
		return getProxy().create();
	}

	public UserInfo validate(AuthInfo auth) {
		return getProxy().validate(auth);
	}

	public UserInfo userInfo() {
		return getProxy().userInfo();
	}
}
