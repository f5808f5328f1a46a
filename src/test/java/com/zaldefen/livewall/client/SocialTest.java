/*
 * Robolectric tests of the app's server-backed and social features, each run against the one
 * shared TestServer with a freshly signed-in application. Pushed messages go end to end: deliver
 * broadcasts a push intent to the app's receiver, then runStartedServices runs every GCM intent
 * service that the receiver started, and the assertions read the wall repository, the database or
 * the notification manager. Other tests cover the walls screen tabs, sharing and invites, sign-in,
 * push registration, offline replay, the job queue and analytics. Most of that work finishes on
 * background threads, so the tests poll with TestServer.await instead of asserting at once.
 */
package com.zaldefen.livewall.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.zaldefen.livewall.R;
import com.zaldefen.livewall.TestServer;
import com.zaldefen.livewall.client.gcm.GCMIntentService;
import com.zaldefen.livewall.client.gcm.GCMUtilities;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.jobs.Job;
import com.zaldefen.livewall.client.jobs.Queue;
import com.zaldefen.livewall.client.signin.FacebookClientUtils;
import com.zaldefen.livewall.client.signin.FBSignInActivity;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.common.WallSearch;
import com.zaldefen.livewall.connect.server.PublicProxy;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private WallApplication app;

    @BeforeClass
    public static void server() {
        // Gets the shared server once, before any test or helper calls a proxy.
        TestServer.get();
    }

    @Before
    public void signedIn() throws Exception {
        // a sign-in left over from an earlier test would replace the user
        app = TestServer.signedIn();
        app.setWallpaperRunning(true);
    }

    /** Runs the push service's intents that the app's receiver started. */
    private void runStartedServices() {
        // Idles first so that pending broadcasts reach the receiver and start their services.
        // getNextStartedService removes each intent it returns, so the loop drains the queue until
        // null. It runs each intent synchronously on a new GCMIntentService, and it also picks up
        // services started while earlier ones were handled. The last idle runs work that those
        // services posted to the main thread.
        ShadowLooper.idleMainLooper();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null)
            Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    private WallInfo newWall(String name) {
        // Creates the wall on the server through the app's proxy and copies the returned id back
        // into the object, so callers can use getWallId. The wall is not made active locally.
        WallInfo wall = new WallInfo();
        wall.setName(name);
        wall.setPath("images/backgrounds/night.png");
        wall.setWallId(app.getServerProxy().createWall(wall).getId());
        return wall;
    }

    /** Delivers a pushed message to the app's receiver, as the push service would. */
    private void deliver(String json) {
        // The broadcast uses the c2dm RECEIVE action, is limited to the app's package and carries
        // the package name as its category. The payload goes in the json extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
            .addCategory(app.getPackageName()).putExtra("json", json));
        ShadowLooper.idleMainLooper();
        runStartedServices();
    }

    private static String json(com.zaldefen.livewall.client.graphics.Transferable item, long wallId) throws Exception {
        // Wraps the item's serialized form in a Message tagged with the wall id and serializes it
        // to UTF-8 JSON text, which deliver then puts in the json extra.
        com.zaldefen.livewall.common.Message m = new com.zaldefen.livewall.common.Message(item.getSerializedItem());
        m.setWallId(wallId);
        return new String(org.jboss.capedwarf.common.serialization.JSONSerializator.INSTANCE.serialize(m), "UTF-8");
    }

    @Test
    public void pushedItemsRemovalsClearsBackgroundsUsersAndContent() throws Exception {
        // Makes the server's wall the active local one and registers the device as reg-me. Server
        // pushes for this device can then be read back with pushed("reg-me") and delivered.
        WallInfo wall = newWall("Shared");
        com.zaldefen.livewall.client.graphics.LocalWall local = new com.zaldefen.livewall.client.graphics.LocalWall();
        local.setWallId(wall.getWallId());
        local.setName("Shared");
        WallItemsRepository.getInstance().setActiveWall(local);
        app.getServerProxy().register("reg-me");

        com.zaldefen.livewall.client.graphics.TextWallItem first = new com.zaldefen.livewall.client.graphics.TextWallItem(wall.getWallId(), "one", 10, 10, 24, 0xff000000, "Ann", "fonts/Gondola.ttf", null, 0xffffffff, true, true);
        com.zaldefen.livewall.client.graphics.TextWallItem second = new com.zaldefen.livewall.client.graphics.TextWallItem(wall.getWallId(), "two", 50, 50, 24, 0xff000000, "Ann", "fonts/Gondola.ttf", null, 0xffffffff, true, true);
        // Two pushed text items give two items in memory, and a pushed removal of the first leaves
        // one.
        deliver(json(first, wall.getWallId()));
        deliver(json(second, wall.getWallId()));
        assertEquals(2, WallItemsRepository.getInstance().getAllItems().size());
        deliver(json(new com.zaldefen.livewall.client.graphics.RemoveItemWallAction(first.getUUID(), wall.getWallId()), wall.getWallId()));
        assertEquals(1, WallItemsRepository.getInstance().getAllItems().size());
        // a removal for an item no longer in memory still deletes its row
        WallItemsRepository.getInstance().removeItemByReference(second.getUUID());
        deliver(json(new com.zaldefen.livewall.client.graphics.RemoveItemWallAction(second.getUUID(), wall.getWallId()), wall.getWallId()));
        // The check goes to the database, because the second item is already gone from the
        // in-memory list.
        assertTrue(com.zaldefen.livewall.client.db.DatabaseFactory.getInstance().select(com.zaldefen.livewall.client.graphics.LocalWallItem.class,
            new com.zaldefen.livewall.client.db.Param("uuid", second.getUUID())).isEmpty());
        // A CLEAR_ALL action empties the items. A background-changed action then sets the active
        // wall's path.
        deliver(json(new com.zaldefen.livewall.client.graphics.WallAction(com.zaldefen.livewall.client.graphics.WallAction.Type.CLEAR_ALL, wall.getWallId()), wall.getWallId()));
        assertEquals(0, WallItemsRepository.getInstance().getAllItems().size());
        deliver(json(new com.zaldefen.livewall.client.graphics.BackgroundChangedWallAction(wall.getWallId(), "images/backgrounds/sunset.png"), wall.getWallId()));
        assertEquals("images/backgrounds/sunset.png", WallItemsRepository.getInstance().getActiveWall().getPath());

        // the server makes the user-added message when a friend joins
        com.zaldefen.livewall.common.AuthInfo auth = app.getSignInProxy().create();
        com.zaldefen.livewall.common.UserInfo friend = app.getSignInProxy().validate(auth);
        assertEquals(Status.SEND_OK, app.getServerProxy().add(wall.getWallId(), friend));
        java.util.List<String> pushed = TestServer.get().pushed("reg-me");
        deliver(pushed.get(pushed.size() - 1));
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        // Adding content on the server pushes one more message. Once it is delivered, the first
        // stored ContentInfo carries the new name.
        TestServer.get().addContent("summer");
        pushed = TestServer.get().pushed("reg-me");
        deliver(pushed.get(pushed.size() - 1));
        assertEquals("summer", com.zaldefen.livewall.client.db.DatabaseFactory.getInstance().getAll(com.zaldefen.livewall.common.ContentInfo.class).get(0).getName());
    }

    private void facebookSignIn() throws Exception {
        // The login button is enabled only after the screen finishes its asynchronous start.
        // Sign-in is complete once the user has a Facebook id and validation is no longer in
        // progress.
        FBSignInActivity screen = Robolectric.buildActivity(FBSignInActivity.class).setup().get();
        TestServer.await(() -> screen.findViewById(R.id.login_button).isEnabled());
        screen.findViewById(R.id.login_button).performClick();
        TestServer.await(() -> app.getUserInfo().getFbId() != null && !app.isValidationInProgress());
    }

    private static android.app.AlertDialog answer(String text) {
        // Treats the custom view of the latest alert dialog as an EditText, fills it, then
        // confirms and idles so the click's work runs.
        android.app.AlertDialog input = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(input).getView()).setText(text);
        input.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return input;
    }

    private java.util.List<String> serverWallNames() {
        // Reads the walls from the server on every call, so the helper can sit inside an await
        // condition.
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (WallInfo w : app.getServerProxy().getWalls().getWallInfos())
            names.add(w.getName());
        return names;
    }

    /** Whether a thread runs code of that class of the walls screen (in client.dialogs). */
    private static boolean running(String type) {
        // Takes a snapshot of every live thread's stack and matches class names by prefix, so
        // nested and anonymous classes under the given name also count. It tells the tests whether
        // a wall loader is still at work.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith("com.zaldefen.livewall.client.dialogs." + type))
                    return true;
        return false;
    }

    private static com.zaldefen.livewall.client.fragments.PrivateWallListFragment privateTab() {
        return tab(com.zaldefen.livewall.client.fragments.PrivateWallListFragment.class);
    }

    private static <T> T tab(Class<T> type) {
        // Builds a new walls screen on each call and idles so its fragments attach. It returns the
        // first fragment of the given type, or fails with an AssertionError. Callers that need a
        // reloaded list call it again.
        com.zaldefen.livewall.client.dialogs.ManageWallsActivity walls = Robolectric.buildActivity(com.zaldefen.livewall.client.dialogs.ManageWallsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (android.support.v4.app.Fragment f : walls.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void publicTabDisconnectsFromAWall() throws Exception {
        // Opens the wall as public, then clicks the connected button on each row whose name
        // matches. The wait ends when the server lists no connected walls.
        facebookSignIn();
        WallInfo plaza = newWall("Plaza");
        assertEquals(Status.SEND_OK, app.getPublicProxy().open(plaza.getWallId()));
        com.zaldefen.livewall.client.fragments.PublicWallListFragment pub = tab(com.zaldefen.livewall.client.fragments.PublicWallListFragment.class);
        TestServer.await(() -> pub.getWallListAdapter().getCount() >= 1);
        for (int i = 0; i < pub.getWallListAdapter().getCount(); i++) {
            View row = pub.getWallListAdapter().getView(i, null, pub.getListView());
            if ("Plaza".equals(((TextView) row.findViewById(R.id.wall_name)).getText().toString()))
                row.findViewById(R.id.connected_button).performClick();
        }
        TestServer.await(() -> app.getPublicProxy().getWalls(WallSearch.connected()).getWallInfos().isEmpty());

        // a row keeps its likes and installs through a parcel
        plaza.setOwnerId(1L);
        plaza.setLikes(2L);
        plaza.setInstalls(3L);
        // The round trip writes the parcelable wrapper, rewinds to position 0 (without that,
        // reading would start at the end of the data) and recreates the WallInfo through CREATOR.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        new com.zaldefen.livewall.client.util.WallInfoParcelable(plaza).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WallInfo back = com.zaldefen.livewall.client.util.WallInfoParcelable.CREATOR.createFromParcel(parcel);
        assertEquals(2L, (long) back.getLikes());
        assertEquals(3L, (long) back.getInstalls());
    }

    @Test
    public void manageWallsCreatesSwitchesAndDeletes() throws Exception {
        facebookSignIn();
        // An empty name is rejected with a toast starting with "Could not create". String.valueOf
        // turns a missing toast into "null", so the await keeps polling instead of throwing.
        com.zaldefen.livewall.client.fragments.PrivateWallListFragment priv = privateTab();
        TestServer.await(() -> priv.getWallListAdapter().getCount() >= 1);

        priv.getView().findViewById(R.id.add_wall_button).performClick();
        answer("");
        TestServer.await(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("Could not create"));

        priv.getView().findViewById(R.id.add_wall_button).performClick();
        answer("Garden");
        // A named wall appears on the server and becomes the active wall.
        TestServer.await(() -> serverWallNames().contains("Garden") && "Garden".equals(WallItemsRepository.getInstance().getActiveWallName()));

        // the first wall is no longer the active one, so it can be deleted
        com.zaldefen.livewall.client.fragments.PrivateWallListFragment again = privateTab();
        // Waits for at least two rows and no running loader, so the rows are not replaced while
        // the loop clicks. firsts counts same-named walls already on the server, since earlier
        // tests can leave some behind.
        TestServer.await(() -> again.getWallListAdapter().getCount() >= 2 && !running("ManageWallsActivity$WallLoaderRunnable"));
        int firsts = java.util.Collections.frequency(serverWallNames(), "My First Wall");
        for (int i = 0; i < again.getWallListAdapter().getCount(); i++) {
            View row = again.getWallListAdapter().getView(i, null, again.getListView());
            if ("My First Wall".equals(((TextView) row.findViewById(R.id.wall_name)).getText().toString()))
                row.findViewById(R.id.delete_button).performClick();
        }
        // the list is reloaded only once the removal has returned, without the deleted wall
        assertFalse(running("ManageWallsActivity$WallLoaderRunnable"));
        // Exactly one same-named wall is removed from the server, and the new wall stays.
        TestServer.await(() -> java.util.Collections.frequency(serverWallNames(), "My First Wall") == firsts - 1);
        assertTrue(serverWallNames().contains("Garden"));
        // After the reload ends, idling lets the adapter take the new rows. Counting the rows by
        // name must then match the server's reduced count.
        TestServer.await(() -> again.getWallListAdapter().getCount() >= 1 && !running("ManageWallsActivity$WallLoaderRunnable"));
        ShadowLooper.idleMainLooper();
        int listed = 0;
        for (int i = 0; i < again.getWallListAdapter().getCount(); i++)
            if ("My First Wall".equals(((TextView) again.getWallListAdapter().getView(i, null, again.getListView()).findViewById(R.id.wall_name)).getText().toString()))
                listed++;
        assertEquals(firsts - 1, listed);
    }

    @Test
    public void invitesAndSharesWithSelectedFriends() throws Exception {
        facebookSignIn();
        com.zaldefen.livewall.common.AuthInfo fb = new com.zaldefen.livewall.common.AuthInfo(com.zaldefen.livewall.common.AuthInfo.Service.FACEBOOK, null);
        fb.setAccessToken("standin-fb:2000002:Ann:Lee");
        // Validating a Facebook auth with this token makes the server know the friend, whose id is
        // checked against the wall's members later.
        com.zaldefen.livewall.common.UserInfo friend = app.getSignInProxy().validate(fb);
        TheWallActivity editor = Robolectric.buildActivity(TheWallActivity.class).setup().get();

        // the first wall is not on the server yet: it is published, and the link names it
        assertEquals(-1L, (long) WallItemsRepository.getInstance().getWallId());
        // The active wall still has id -1. Sending an invite from the share dialog publishes it.
        // Reflection reads the server's private inviteLinks map to check that a link now maps to
        // the wall's new id.
        editor.findViewById(R.id.shareButton).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.invite_friends_button).performClick();
        TestServer.await(() -> "Request sent".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        java.lang.reflect.Field links = com.zaldefen.livewall.server.WallServer.class.getDeclaredField("inviteLinks");
        links.setAccessible(true);
        assertTrue(((Map<?, ?>) links.get(TestServer.get())).containsValue(WallItemsRepository.getInstance().getWallId()));

        // A second wall made on the server becomes active before sharing with selected friends.
        WallInfo wall = newWall("Party");
        com.zaldefen.livewall.client.graphics.LocalWall local = new com.zaldefen.livewall.client.graphics.LocalWall();
        local.setWallId(wall.getWallId());
        local.setName("Party");
        WallItemsRepository.getInstance().setActiveWall(local);

        editor.findViewById(R.id.shareButton).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.share_with_selected_button).performClick();
        // The share button only records the intent, so the friends list is built from it. The row
        // whose label shows the friend's names in last-first order gets its checkbox clicked.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        Activity friends = Robolectric.buildActivity(com.zaldefen.livewall.client.dialogs.FriendsListActivity.class, pick).setup().get();
        android.widget.ListView list = (android.widget.ListView) friends.findViewById(R.id.friends_list_view);
        TestServer.await(() -> list.getAdapter().getCount() >= 1);
        int ann = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Lee Ann".equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                ann = i;
                row.findViewById(R.id.checkbox).performClick();
            }
        }
        assertTrue(ann >= 0);
        ((TextView) friends.findViewById(R.id.filterbox)).setText("nobody");
        assertEquals(1, list.getAdapter().getCount());
        friends.findViewById(R.id.share_with_selected_button).performClick();
        // Passing the friends screen's result to the editor starts the share. The wait ends when
        // the server lists the friend among the wall's members.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        TestServer.await(() -> {
            for (WallInfo w : app.getServerProxy().getWalls().getWallInfos())
                if (w.getWallId().equals(wall.getWallId()))
                    for (com.zaldefen.livewall.common.UserInfo m : w.getMembers())
                        if (m.getId().equals(friend.getId()))
                            return true;
            return false;
        });

        TheWallActivity reopened = Robolectric.buildActivity(TheWallActivity.class).setup().get();
        // A new editor's title names the wall and its members, with the signed-in user first.
        TestServer.await(() -> String.valueOf(reopened.getTitle()).equals("Ludus: Party [Sam, Ann]"));

        // no link for a wall that the server doesn't know: an error in place of each dialog
        for (Runnable dialog : new Runnable[]{() -> FacebookClientUtils.openInviteDialog(editor, 999999L),
                () -> FacebookClientUtils.openShareDialog(editor, new ArrayList<>(), 999999L, "Nowhere")}) {
            // Counts the toasts before each call and waits for a new one, because the error toast
            // appears asynchronously.
            int toasts = ShadowToast.shownToastCount();
            dialog.run();
            TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Error - failed to invite users", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void privateRowListsMembersButTheOwner() throws Exception {
        // ids past 127 are distinct Long objects once read from the wire
        WallInfo wall = org.jboss.capedwarf.common.serialization.JSONSerializator.INSTANCE.deserialize(new java.io.ByteArrayInputStream(
            "{\"wallId\":5,\"name\":\"Home\",\"owner\":300,\"members\":[{\"id\":300,\"name\":\"Me\"},{\"id\":301,\"name\":\"Ann\"}]}".getBytes("UTF-8")), WallInfo.class);
        // The row inflated from the layout shows the parsed wall. The member whose id equals the
        // owner id is left out, so only the other member is listed.
        com.zaldefen.livewall.client.views.PrivateWallInfoRowView row = (com.zaldefen.livewall.client.views.PrivateWallInfoRowView)
            android.view.LayoutInflater.from(app).inflate(R.layout.wallinfo_row_private, null);
        row.setWallInfo(wall);
        assertEquals("shared with: Ann", ((TextView) row.findViewById(R.id.shared_with)).getText().toString());
    }

    @Test
    public void drawnItemsGoToTheWallPublishedFirst() throws Exception {
        // Items drawn before publishing carry wall id -1. After publishWallOnServer returns true,
        // the wall has a positive id and both stored rows carry it.
        for (String text : new String[]{"one", "two"})
            WallItemsRepository.getInstance().addAndStoreItem(new com.zaldefen.livewall.client.graphics.TextWallItem(-1, text, 10, 10, 24, 0xff000000, "me", "fonts/Gondola.ttf", null, 0xffffffff, true, true), false, false, false);
        assertTrue(ServerUtilities.publishWallOnServer());
        long wallId = WallItemsRepository.getInstance().getWallId();
        assertTrue(wallId > 0);
        assertEquals(2, com.zaldefen.livewall.client.db.DatabaseFactory.getInstance().select(com.zaldefen.livewall.client.graphics.LocalWallItem.class,
            new com.zaldefen.livewall.client.db.Param("wallId", wallId)).size());

        // Posting a third item to the now-published wall raises the server's counter for that wall
        // to one.
        ServerUtilities.postItem(new com.zaldefen.livewall.client.graphics.TextWallItem(wallId, "three", 20, 20, 24, 0xff000000, "me", "fonts/Gondola.ttf", null, 0xffffffff, true, true));
        TestServer.await(() -> app.getServerProxy().pushWall(wallId).getCounter() == 1);
    }

    @Test
    public void switchesWallFromNotificationOrAppRequestAfterSignIn() throws Exception {
        WallInfo wall = newWall("Joined");
        TheWallActivity editor = Robolectric.buildActivity(TheWallActivity.class).setup().get();
        // Clearing the recorded starts makes sure the await below sees only the activity that the
        // switch starts.
        shadowOf(app).clearNextStartedActivities();
        // not signed in yet: the switch waits for sign-in, then starts the editor from the app
        app.getUserInfo().setId(null);
        // The bundle of a user-added action arrives through onNewIntent. Once sign-in gives the
        // user an id, the app starts an activity. That start is flagged NEW_TASK and carries the
        // wall id.
        Bundle bundle = new com.zaldefen.livewall.client.graphics.UserAddedWallAction(wall.getWallId(), 9L, "Me", "Joined", 8L, "Ann Lee").asBundle();
        editor.onNewIntent(new Intent(app, TheWallActivity.class).putExtra("bundle", bundle));
        TestServer.await(() -> app.getUserInfo().getId() != null && shadowOf(app).peekNextStartedActivity() != null);
        Intent switched = shadowOf(app).getNextStartedActivity();
        assertTrue((switched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(wall.getWallId().longValue(), switched.getBundleExtra("bundle").getLong("wallId"));

        // a Facebook app request names the wall and who sent it
        facebookSignIn();
        // A Graph request posts an app request whose data names the wall. Its returned id goes
        // into al_applink_data as target_url, and opening LudusActivity with that link starts an
        // activity whose bundle gives the signed-in sender's first name as actorFullName.
        Bundle params = new Bundle();
        params.putString("data", "{\"wallId\":" + wall.getWallId() + "}");
        String requestId = new com.facebook.GraphRequest(com.facebook.AccessToken.getCurrentAccessToken(), "me/apprequests", params, com.facebook.HttpMethod.POST)
            .executeAndWait().getJSONObject().getString("id");
        Bundle appLink = new Bundle();
        appLink.putString("target_url", requestId);
        appLink.putBundle("extras", new Bundle());
        Robolectric.buildActivity(LudusActivity.class, new Intent(app, LudusActivity.class).putExtra("al_applink_data", appLink)).create();
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Sam", shadowOf(app).getNextStartedActivity().getBundleExtra("bundle").getString("actorFullName"));
        // the request was deleted once read: opening it again finds nothing
        assertNull(FacebookClientUtils.getRequestInfo(requestId));
    }

    @Test
    public void signInScreenPingsAndSignsInWithFacebookOrAsGuest() throws Exception {
        FBSignInActivity screen = Robolectric.buildActivity(FBSignInActivity.class).setup().get();
        // The guest button shows by default. The login button is enabled only once the screen's
        // start-up check finishes, after which the text below it starts with "Connect".
        assertEquals(View.VISIBLE, screen.findViewById(R.id.guest_button).getVisibility());
        TestServer.await(() -> screen.findViewById(R.id.login_button).isEnabled());
        assertTrue(((TextView) screen.findViewById(R.id.below_login_text)).getText().toString().startsWith("Connect"));

        screen.findViewById(R.id.login_button).performClick();
        // The result code is set at the click, while validation finishes later and fills in the
        // Facebook id and full name.
        assertEquals(FBSignInActivity.FACEBOOK_SIGNIN, shadowOf(screen).getResultCode());
        TestServer.await(() -> LoginManager.STAND_IN_ID.equals(app.getUserInfo().getFbId()) && !app.isValidationInProgress());
        assertEquals("Sam Standin", app.getUserInfo().getFullName());

        // INCLUDE_GUEST set to false hides the guest button. A guest click on a default screen
        // finishes it with GUEST_SIGNIN.
        Intent saving = new Intent(app, FBSignInActivity.class).putExtra(FBSignInActivity.INCLUDE_GUEST, false);
        FBSignInActivity noGuest = Robolectric.buildActivity(FBSignInActivity.class, saving).setup().get();
        assertEquals(View.GONE, noGuest.findViewById(R.id.guest_button).getVisibility());

        FBSignInActivity guest = Robolectric.buildActivity(FBSignInActivity.class).setup().get();
        guest.findViewById(R.id.guest_button).performClick();
        TestServer.await(() -> guest.isFinishing());
        assertEquals(FBSignInActivity.GUEST_SIGNIN, shadowOf(guest).getResultCode());
    }

    @Test
    public void pushRegistrationIsRegisteredUpdatedAndUnregistered() throws Exception {
        // Registering and running the started services sends the id to the server.
        // ServerUtilities.deviceId then holds "device-" followed by the registration id.
        GCMRegistrar.register(app, GCMUtilities.SENDER_ID);
        runStartedServices();
        TestServer.await(() -> GCMRegistrar.isRegisteredOnServer(app));
        String first = GCMRegistrar.getRegistrationId(app);
        assertEquals("device-" + first, ServerUtilities.deviceId);

        // a new id from the push service replaces the old one on the server
        GCMRegistrar.register(app, GCMUtilities.SENDER_ID);
        runStartedServices();
        String second = GCMRegistrar.getRegistrationId(app);
        assertTrue(!second.equals(first));
        TestServer.await(() -> ("device-" + second).equals(ServerUtilities.deviceId));

        // A REGISTRATION broadcast with the unregistered extra makes the app unregister from the
        // server.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
            .addCategory(app.getPackageName()).putExtra("unregistered", app.getPackageName()));
        ShadowLooper.idleMainLooper();
        runStartedServices();
        TestServer.await(() -> !GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void offlineCallsAreStoredAndReplayedOnConnectivity() throws Exception {
        WallInfo wall = newWall("Open wall");
        assertEquals(Status.SEND_OK, app.getPublicProxy().open(wall.getWallId()));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, each like returns OFFLINE. Both calls are stored for replay.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Status.OFFLINE, app.getPublicProxy().like(wall.getWallId()));
        assertEquals(Status.OFFLINE, app.getPublicProxy().like(wall.getWallId()));

        NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting the connectivity change replays the stored calls.
        // Reaching two likes shows that both were sent, not merged into one.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online));
        PublicProxy pub = app.getPublicProxy();
        TestServer.await(() -> {
            for (WallInfo w : pub.getWalls(WallSearch.query("Open wall")).getWallInfos())
                if (w.getWallId().equals(wall.getWallId()))
                    return w.getLikes() == 2;
            return false;
        });
    }

    @Test
    public void periodicSyncReplaysOfflineCalls() throws Exception {
        WallInfo wall = newWall("Periodic wall");
        app.getPublicProxy().open(wall.getWallId());
        // the wallpaper queues the sync behind the push registration, which is not coming
        Robolectric.buildService(TheWallService.class).create().get().onCreateEngine();
        TestServer.await(() -> !com.zaldefen.livewall.client.jobs.SyncJob.getInstance().isNew());
        // past the first periodic run
        Thread.sleep(11000);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the offline like.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Status.OFFLINE, app.getPublicProxy().like(wall.getWallId()));
        shadowOf(cm).setActiveNetworkInfo(online);
        // no connectivity broadcast: a later periodic run (every 10 s) replays it
        PublicProxy pub = app.getPublicProxy();
        // The 25-second limit leaves room for the next periodic run.
        TestServer.await(() -> pub.getWalls(WallSearch.query("Periodic wall")).getWallInfos().get(0).getLikes() == 1, 25);
    }

    /** A job that counts its runs, then takes the step. */
    private static Job<Void> job(AtomicInteger runs, Callable<?> step) {
        // The counter rises before the step runs, so failed runs count too. A checked exception
        // from the step is wrapped in an IllegalStateException so that the job fails.
        return new Job<Void>() {
            @Override
            protected Void execute() {
                runs.incrementAndGet();
                try {
                    step.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }
        };
    }

    @Test
    public void jobQueueReleasesDependentsKeepsTimeoutsAndPeriodicRuns() throws Exception {
        Queue queue = new Queue();
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch gate = new CountDownLatch(1);
        // the one worker waits at the gate, so the jobs below are pending
        queue.addJob(job(runs, () -> { gate.await(); return null; }));
        // Except for the blocking first job, the jobs here either throw every time, return at
        // once, or sleep for two seconds after quick finishes. twice is queued two times.
        Job<Void> failing = job(runs, () -> { throw new IllegalStateException("offline"); });
        Job<Void> quick = job(runs, () -> null);
        Job<Void> twice = job(runs, () -> null);
        queue.addJob(failing);
        queue.addJob(quick);
        queue.addJob(twice);
        queue.addJob(twice);
        // The two dependents wait on failing and on quick. Both futures are kept to observe when
        // each dependent ends.
        Future<?> afterFailure = queue.addDependentJob(job(runs, () -> null), failing);
        Future<?> slow = queue.addDependentJob(job(runs, () -> { Thread.sleep(2000); return null; }), quick);
        gate.countDown();

        // a dependency that failed for good releases its dependent
        afterFailure.get(5, TimeUnit.SECONDS);
        try {
            // The slow dependent's step sleeps for 2 s, so a 300 ms wait must time out. The get
            // without a timeout then waits for it to end.
            slow.get(300, TimeUnit.MILLISECONDS);
            fail("the dependent runs for 2 s");
        } catch (TimeoutException expected) {
        }
        slow.get();
        // the job added twice while pending ran once
        assertEquals(6, runs.get());

        // a periodic job that fails on a later run keeps its schedule
        AtomicInteger periodicRuns = new AtomicInteger();
        // The counter rises before the check, so run 1 sees 1, run 2 sees 2 and throws, and run 3
        // sees 3. Reaching three runs shows that the schedule survived the failure.
        Job<Void> periodic = job(periodicRuns, () -> {
            if (periodicRuns.get() == 2) throw new IllegalStateException("offline");
            return null;
        });
        periodic.setNumOfRetries(5);
        Future<?> schedule = queue.addPeriodicJob(periodic, 0, 1);
        TestServer.await(() -> periodicRuns.get() >= 3, 5);
        // cancel(false) stops future runs without interrupting a run in progress.
        schedule.cancel(false);
    }

    @Test
    public void analyticsRecordsTheStartAndScreens() {
        Robolectric.buildActivity(com.zaldefen.livewall.client.dialogs.ImageSelectionActivity.class).setup();
        boolean started = false, screen = false;
        // The event hit with category app and action start shows the start. The appview hit's
        // screen name shows the screen. The &cd value is read only after the hit type matches.
        for (Map<String, String> hit : EasyTracker.getInstance(app).getSent()) {
            started |= "app".equals(hit.get("&ec")) && "start".equals(hit.get("&ea"));
            screen |= "appview".equals(hit.get("&t")) && hit.get("&cd").endsWith("ImageSelectionActivity");
        }
        assertTrue(started);
        assertTrue(screen);
    }
}
