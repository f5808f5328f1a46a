/*
 * Opens the wall screen for an incoming Facebook app-link request. setRequestInfo stores the
 * request id and intent on the one shared instance, so it must be called before each run. execute
 * then reads the app-link data and extras from the intent, looks up the request through
 * FacebookClientUtils and starts TheWallActivity. Any exception is logged and swallowed, so the
 * job never ends as failed and the queue never retries it.
 */
package com.zaldefen.livewall.client.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import bolts.AppLinks;

import com.zaldefen.livewall.client.TheWallActivity;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.signin.FacebookClientUtils;

public class FacebookRequestJob extends Job<Void> {

	private static final FacebookRequestJob instance = new FacebookRequestJob();
	private FacebookRequestJob() {
	}
	public static final FacebookRequestJob getInstance() {
		return instance;
	}

	private String requestId;
	private Intent intent;

	public void setRequestInfo(String requestId, Intent intent) {
		this.requestId = requestId;
		this.intent = intent;
	}

	@Override
	protected Void execute() {
		try {
			processRequest();
		}
		catch (Exception e) {
            Log.w("Ludus", "IGNORED: Failed to process or delete facebook request: ", e);
		}
		return null;
	}

    private void processRequest() {
    	Bundle targetData = AppLinks.getAppLinkData(intent);
    	String appLinkId = targetData.getString("id");

    	final Bundle fbLinkData = targetData.getBundle("referer_app_link");
    	Bundle b = AppLinks.getAppLinkExtras(intent);
    	String token = b.getString("fb_access_token");

    	FacebookClientUtils.RequestInfo request = FacebookClientUtils.getRequestInfo(requestId);
    	
        final Intent targetIntent = new Intent(WallApplication.getAppContext(), TheWallActivity.class);
        // NEW_TASK is needed because the start comes from the application context, and SINGLE_TOP
        // with CLEAR_TOP reuses a running TheWallActivity instead of stacking another one.
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        if (request.wallId != null) {
        	Bundle bundle = new Bundle();
        	bundle.putLong("wallId", request.wallId);
        	bundle.putString("actorFullName", request.from);
        	targetIntent.putExtra("bundle", bundle);
        }

        WallApplication.getAppContext().startActivity(targetIntent);
    }
}
