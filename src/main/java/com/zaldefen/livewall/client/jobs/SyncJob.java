/*
 * Syncs local data through the storage, server, public and sign-in proxies, in that order. The
 * first successful run schedules the same instance as a periodic job every 10 seconds, after which
 * isNew returns false. A thrown Exception skips the later proxies but is logged and caught, so the
 * run still succeeds and onSuccess fires.
 */
package com.zaldefen.livewall.client.jobs;

import android.util.Log;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.connect.server.PublicProxy;
import com.zaldefen.livewall.connect.server.ServerProxy;
import com.zaldefen.livewall.connect.server.SignInProxy;
import com.zaldefen.livewall.connect.server.StorageProxy;

/**
 * synchronize local copy 
 *
 */
public class SyncJob extends Job<Void> {

	private static SyncJob syncJob = new SyncJob();
	public static SyncJob getInstance() {
		return syncJob;
	}
	
	private boolean fresh = true;

	private SyncJob() {
		super();
	}
	
	public boolean isNew() {
		return fresh;
	}
	
	public void clearNew() {
		fresh = false;
	}

	@Override
	protected void onSuccess(Void value) {
		// The fresh flag stops re-adding: later periodic runs also reach onSuccess, and without
		// clearNew each one would schedule the job again.
		if (fresh) {
			WallApplication.getAppContext().getQueue().addPeriodicJob(this, 10, 10);
			clearNew();
		}
	}
	
	@Override
	protected Void execute() {
		
		try {
			StorageProxy storageProxy = WallApplication.getAppContext().getStorageProxy();
			storageProxy.sync();
			ServerProxy serverProxy = WallApplication.getAppContext().getServerProxy();
			serverProxy.sync();
			PublicProxy publicProxy = WallApplication.getAppContext().getPublicProxy();
			publicProxy.sync();
			SignInProxy signInProxy = WallApplication.getAppContext().getSignInProxy();
			signInProxy.sync();
		}
		catch (Exception e) {
			Log.e("LiveWallService", "Error while trying to sync local data with server.", e);
			e.printStackTrace();
		}
		
		return null;
	}
}
