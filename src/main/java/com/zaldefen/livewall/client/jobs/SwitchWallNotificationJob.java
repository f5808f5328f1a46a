/*
 * Opens the activity described by a stored intent, which setIntent places on the shared instance
 * before the job runs. Start failures are logged and swallowed, so the job finishes as succeeded.
 */
package com.zaldefen.livewall.client.jobs;

import android.content.Intent;
import android.util.Log;

import com.zaldefen.livewall.client.WallApplication;

public class SwitchWallNotificationJob extends Job<Void> {

	private static final SwitchWallNotificationJob instance = new SwitchWallNotificationJob();
	private SwitchWallNotificationJob() {
	}
	public static final SwitchWallNotificationJob getInstance() {
		return instance;
	}

	private Intent intent;

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	protected Void execute() {
		// Catching here keeps the job from failing, so Job.run never reschedules it.
		try {
			processRequest();
		}
		catch (Exception e) {
            Log.w("Ludus", "IGNORED: Failed to open main activity: ", e);
		}
		return null;
	}

    private void processRequest() {
        // Started from the Application context, so the activity needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WallApplication.getAppContext().startActivity(intent);
    }
}
