/*
 * Signs the user in through the sign-in proxy using the stored AuthInfo, creating an anonymous
 * account first when needed. On success it stores the returned user in the application and clears
 * the validation-in-progress flag. Errors are rethrown, so with the 1000 retries set in the
 * constructor the queue reruns the job with delays that double on each try.
 */
package com.zaldefen.livewall.client.jobs;

import android.util.Log;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.util.DebugLogger;
import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.connect.server.SignInProxy;

public class SignInJob extends Job<UserInfo> {

	private static SignInJob job = new SignInJob();
	public static SignInJob getInstance() {
		return job;
	}
	
	private AuthInfo auth;

	private SignInJob() {
		super();
		setNumOfRetries(1000);
	}
	
	public void setAuthInfo(AuthInfo info) {
		this.auth = info;
	}

	@Override
	protected UserInfo execute() {
		
		try {
	    	WallApplication appCtx = WallApplication.getAppContext();
	    	SignInProxy server = appCtx.getSignInProxy();
			
			DebugLogger.validateToken(auth);
	
			// An anonymous login without a uuid first gets one from the server through create, so
			// validate has an identity to check.
			if (auth.getService() == AuthInfo.Service.ANONYMOUS && auth.getUuid() == null) {
				AuthInfo ret = server.create();
				auth.setUuid(ret.getUuid());
			}

			UserInfo ret = server.validate(auth);

			if (ret != null && ret.getAuthToken() != null) {
				if (auth.getUuid() != null) {
					ret.setUuid(auth.getUuid());
				}
				appCtx.setUserInfo(ret);
				WallApplication.getAppContext().setValidationInProgress(false);
			}

			return ret;
		}
		catch (Exception e) {
			Log.e("Livewall", "validateToken failed.", e);
			throw new RuntimeException("Token validation failed", e);
		}
	}
}
