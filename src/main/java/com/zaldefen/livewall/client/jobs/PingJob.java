/*
 * Pings the server through the app's server proxy. One shared instance is handed out, and the job
 * yields no result.
 */
package com.zaldefen.livewall.client.jobs;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.connect.server.ServerProxy;

public class PingJob extends Job<Void> {

	private static final PingJob job = new PingJob();
	public static PingJob getInstance() {
		return job;
	}

	@Override
	protected Void execute() {
		ServerProxy srv = WallApplication.getAppContext().getServerProxy();
		srv.ping();
		return null;
	}
}
