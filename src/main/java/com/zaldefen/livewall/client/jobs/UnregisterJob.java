/*
 * Asks the server proxy to unregister regId and returns its reply as the job result. Keying by
 * regId lets Queue.getJobByKey find a pending job for that id.
 */
package com.zaldefen.livewall.client.jobs;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.connect.server.ServerProxy;

public class UnregisterJob extends Job {
	
	private String regId;

	public UnregisterJob(String regId) {
		super();
		this.regId = regId;
	}

	@Override
	protected Object execute() {
		ServerProxy server = WallApplication.getAppContext().getServerProxy();
		return server.unregister(regId);
	}

	@Override
	public Object getKey() {
		return regId;
	}
}
