/*
 * Exercises the server proxy end to end and prints the results to standard output. It lists
 * friends and walls, creates a wall, adds a chosen friend to that wall and to wall 1, joins wall
 * 1, lists walls, leaves wall 1 and lists walls again. Only a failed wall creation throws on
 * purpose, but any exception from a proxy call also fails the job.
 */
package com.zaldefen.livewall.client.jobs;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.StatusInfo;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.util.List;

public class TestsJob extends Job<Void> {

	private static TestsJob job = new TestsJob();
	public static TestsJob getJob() {
		return job;
	}

	@Override
	protected Void execute() {

    	WallApplication appCtx = WallApplication.getAppContext();
    	ServerProxy srv = appCtx.getServerProxy();

		UserInfo friend = null;

		// all friends
		List<UserInfo> friends = srv.getFriends().getUserInfos();
		System.out.println("Friends: ");
		for (UserInfo ui : friends) {
			// Keeps the last friend whose getName equals one of three fixed names. With no match,
			// friend stays null and the add steps below are skipped.
			if ("sample tester".equals(ui.getName()) || "Alex Example".equals(ui.getName()) || "Demo".equals(ui.getName()))
				friend = ui;
			System.out.println("  " + ui.getId() + " - " + ui.getName() + " " + ui.getLastName() + " (fbid: " + ui.getFbId() + ")");
		}
		System.out.println("--------");

		// all walls
		List<WallInfo> walls = srv.getWalls().getWallInfos();
		for (WallInfo w : walls) {
			System.out.println("Wall: " + w.getWallId() + " - " + w.getName() + " (connected?: " + w.isConnected() + ")");
			System.out.println("  Members:");
			for (UserInfo ui : w.getMembers()) {
				System.out.println("    " + ui.getId() + " - " + ui.getName() + " " + ui.getLastName() + " (fbid: " + ui.getFbId() + ")");
			}
			System.out.println("  --------");
		}

		WallInfo wall = new WallInfo();
		wall.setName("my test wall");

		StatusInfo status = srv.createWall(wall);

		// Any status other than SEND_OK aborts the run here, so none of the membership steps run.
		if (status.getStatus() != Status.SEND_OK) {
			throw new RuntimeException("Failed to create a wall");
		}

		System.out.println("Created wall with id: " + status.getId());

		// The id from the create status is set on the local WallInfo so the following add targets
		// the new wall.
		wall.setWallId(status.getId());

		// add
		if (friend != null) {

			System.out.println("Adding friend to the wall with id " + wall.getWallId());
   			srv.add(wall.getWallId(), friend);

   			System.out.println("Adding friend to the wall with id 1.");
   			// The same fixed id 1 is also used by the connect and removeFromWall steps below.
   			srv.add(1L, friend);
		}
		
		// connect
		System.out.println("Joining the wall ...");
		srv.connect(1L);

		// all walls
		for (WallInfo w : srv.getWalls().getWallInfos()) {
			// This listing is printed after the connect call, and the third listing below comes
			// after leaving wall 1.
			System.out.println("Wall: " + w.getWallId() + " - " + w.getName() + " (connected?: " + w.isConnected() + ")");
			System.out.println("  Members:");
			for (UserInfo ui : w.getMembers()) {
				System.out.println("    " + ui.getId() + " - " + ui.getName() + " " + ui.getLastName() + " (fbid: " + ui.getFbId() + ")");
			}
			System.out.println("  --------");
		}

		// remove me
		srv.removeFromWall(1L);
			
		System.out.println("Removed self from wall 1L");

		// all walls
		for (WallInfo w : srv.getWalls().getWallInfos()) {
			System.out.println("Wall: " + w.getWallId() + " - " + w.getName() + " (connected?: " + w.isConnected() + ")");
			System.out.println("  Members:");
			for (UserInfo ui : w.getMembers()) {
				System.out.println("    " + ui.getId() + " - " + ui.getName() + " " + ui.getLastName() + " (fbid: " + ui.getFbId() + ")");
			}
			System.out.println("  --------");
		}

		return null;
	}
}
