/*
 * Fetches the signed-in user's walls through the server proxy and returns them as the job result.
 * It throws when no user is set, which marks the job failed.
 */
package com.zaldefen.livewall.client.jobs;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.WallInfos;
import com.zaldefen.livewall.connect.server.ServerProxy;

public class GetWallsJob extends Job<WallInfos> {

	@Override
	protected WallInfos execute() {

		UserInfo user = WallApplication.getAppContext().getUserInfo();
		if (user == null) {
			throw new RuntimeException("No current user!");
		}
		
		ServerProxy server = WallApplication.getAppContext().getServerProxy();
		return server.getWalls();
	}
}
