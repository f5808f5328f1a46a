/*
 * Robolectric tests of start-up against the in-process test server, which is started once per
 * class. The first launch signs in anonymously and stores an id. The launcher activity routes
 * according to whether the wallpaper runs, and a screen sends the user to the launcher when it
 * doesn't. The database layer saves, selects, updates and deletes a wall row. All tests share one
 * application, so each sets the wallpaper flag it depends on.
 */
package com.zaldefen.livewall.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.TestServer;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.db.Param;
import com.zaldefen.livewall.client.graphics.LocalWall;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        // Getting the server also sets the dev host and port properties, so the app's
        // configurations point at this server.
        TestServer.get();
    }

    @Test
    public void firstStartSignsInAnonymously() throws Exception {
        final WallApplication app = WallApplication.getAppContext();
        // The stored id preference marks a finished sign-in. After it appears, the user fields it
        // filled are checked.
        TestServer.await(() -> app.getSharedPreferences("com.zaldefen.livewall", Context.MODE_PRIVATE).getString("id", null) != null);
        assertTrue(app.getUserInfo().getId() > 0);
        assertNotNull(app.getUserInfo().getAuthToken());
        assertNotNull(app.getUserInfo().getUuid());
    }

    @Test
    public void launcherOpensEditorWhileWallpaperRuns() {
        // The flag is set before the activity is built because the launcher decides during create.
        WallApplication.getAppContext().setWallpaperRunning(true);
        LudusActivity activity = Robolectric.buildActivity(LudusActivity.class).create().get();
        // With the wallpaper running, the launcher forwards to the editor and finishes itself at
        // once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TheWallActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherShowsInstallScreenWithoutWallpaper() {
        WallApplication.getAppContext().setWallpaperRunning(false);
        // Makes Robolectric check that the activities started here resolve.
        shadowOf(WallApplication.getAppContext()).checkActivities(true);
        ActivityController<LudusActivity> controller = Robolectric.buildActivity(LudusActivity.class).create();
        Button install = (Button) controller.get().findViewById(R.id.show_wallpapers);
        assertNotNull(install);
        // Without a wallpaper the launcher stays open and shows its install button.
        assertTrue(!controller.get().isFinishing());
    }

    @Test
    public void screensSendTheUserToTheInstallScreenWithoutWallpaper() {
        WallApplication.getAppContext().setWallpaperRunning(false);
        // setup runs the whole start-up, so the redirect is checked after resume.
        android.app.Activity help = Robolectric.buildActivity(com.zaldefen.livewall.client.dialogs.ShareHelpActivity.class).setup().get();
        assertEquals(LudusActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void databaseSavesSelectsUpdatesAndDeletesAWall() throws Exception {
        // Waits for sign-in first, because sign-in saves the active wall and could interleave with
        // the rows written here.
        TestServer.signedIn();
        LocalWall wall = new LocalWall();
        wall.setWallId(4242L);
        wall.setName("Kitchen");
        wall.setSelected(true);
        DatabaseFactory.getInstance().save(wall);
        // Both parameters must match, so only the selected row with wallId 4242 is found.
        List<LocalWall> found = DatabaseFactory.getInstance().select(LocalWall.class, new Param("wallId", 4242L), new Param("selected", true));
        assertEquals(1, found.size());
        assertEquals("Kitchen", found.get(0).getName());
        // No path was set, so the row carries the wall's default background path.
        assertEquals("images/backgrounds/circus.png", found.get(0).getPath());

        found.get(0).setName("Garden");
        DatabaseFactory.getInstance().save(found.get(0));
        // The re-saved row is looked up by the first object's key, which shows the update kept the
        // same row.
        assertEquals("Garden", DatabaseFactory.getInstance().get(LocalWall.class, wall.getPk()).getName());

        DatabaseFactory.getInstance().delete(found.get(0));
        assertTrue(DatabaseFactory.getInstance().select(LocalWall.class, new Param("wallId", 4242L)).isEmpty());
        // Deleting a wall that was never saved is expected to return without throwing.
        DatabaseFactory.getInstance().delete(new LocalWall());
    }
}
