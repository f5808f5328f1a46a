/*
 * Robolectric tests for the two picker screens, run against the shared test server. The background
 * picker is reached from the editor's change-background button. It asks for confirmation before
 * its choice replaces the active wall. The image picker shows groups of images, answers a tap in a
 * locked group with a toast, and returns the path of a chosen image. Each test starts with an
 * empty repository and the wallpaper marked running, builds its activities itself, taps rows
 * through the tap helper, and waits on TestServer.await for loads before it asserts.
 */
package com.zaldefen.livewall.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.TestServer;
import com.zaldefen.livewall.client.dialogs.BackgroundSelectionActivity;
import com.zaldefen.livewall.client.dialogs.ImageSelectionActivity;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersTest {

    @BeforeClass
    public static void server() {
        // Gets the shared test server once for the class, before any test builds an activity that
        // reaches it.
        TestServer.get();
    }

    @Before
    public void repository() {
        // Clearing the repository singleton keeps walls and items from one test out of the next
        // one.
        WallItemsRepository.clearInstance();
        WallApplication.getAppContext().setWallpaperRunning(true);
    }

    /** Taps the row as the picker's touch listener expects. */
    private static void tap(ListAdapter adapter, int position) {
        // Asks the adapter for a new row view, inside a throwaway parent, rather than using a row
        // on screen. It then sends a single ACTION_UP at (1,1) whose down time and event time are
        // equal.
        View row = adapter.getView(position, null, new FrameLayout(WallApplication.getAppContext()));
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper runs the work the tap posted, such as showing a dialog or toast,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backgroundPickerListsAssetsAndConfirmsTheWipe() throws Exception {
        TheWallActivity editor = Robolectric.buildActivity(TheWallActivity.class).setup().get();
        editor.findViewById(R.id.changeBackgroundButton).performClick();
        // Clicking only records the intent in Robolectric. Building the picker from that same
        // intent gives it the extras the editor put in.
        android.content.Intent request = shadowOf(editor).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(BackgroundSelectionActivity.class, request).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listview);
        // The list fills asynchronously from the server, so the test waits for its three rows
        // before tapping.
        TestServer.await(() -> list.getAdapter().getCount() == 3);

        tap(list.getAdapter(), 1);
        // The first tap on row 1 is declined with the negative button, so the picker stays open.
        // The same tap then accepted with the positive button finishes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isFinishing());

        tap(list.getAdapter(), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
        String chosen = shadowOf(picker).getResultIntent().getStringExtra("SELECTED_IMAGE");
        assertTrue(chosen.startsWith("images/backgrounds/") && !chosen.endsWith("circus.png"));
        // receiveResult hands the picker's result back to the editor as a normal activity result.
        // The active wall's path then changes asynchronously, hence the await.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestServer.await(() -> chosen.equals(WallItemsRepository.getInstance().getActiveWall().getPath()));
    }

    @Test
    public void imagePickerGroupsLockedGroupAndStillGifApng() throws Exception {
        ImageSelectionActivity picker = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
        ExpandableListView groups = (ExpandableListView) picker.findViewById(R.id.listView);
        TestServer.await(() -> groups.getExpandableListAdapter().getGroupCount() == 3);
        // sorted: ludus, premium_3, shapes
        ListAdapter locked = (ListAdapter) groups.getExpandableListAdapter().getChild(1, 0);
        ListAdapter shapes = (ListAdapter) groups.getExpandableListAdapter().getChild(2, 0);
        TestServer.await(() -> shapes.getCount() >= 4 && locked.getCount() == 1);

        // A tap in the locked group shows the invite toast and leaves the picker open; no result
        // is set.
        tap(locked, 0);
        assertEquals("Invite friends to unlock images.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        tap(shapes, 3);
        assertTrue(picker.isFinishing());
        assertEquals("images/static/shapes/wave.apng", shadowOf(picker).getResultIntent().getStringExtra("SELECTED_IMAGE"));

        // downloaded content: an .apng that is one plain file is read as it is
        java.io.File plain = new java.io.File(picker.getExternalFilesDir(null), "flat.apng");
        // Three bytes are written to a file in the external files directory. The EXTERNAL
        // provider, wrapped by the apng handler, returns that file's bytes unchanged, so the first
        // byte read is 1. Try-with-resources closes the stream.
        java.nio.file.Files.write(plain.toPath(), new byte[]{1, 2, 3});
        com.zaldefen.livewall.client.content.ContentProvider external = new com.zaldefen.livewall.client.content.ApngHandlerContentProvider(
            com.zaldefen.livewall.client.content.CPFUtils.getFactory(com.zaldefen.livewall.client.content.CPF.EXTERNAL).create(picker));
        try (java.io.InputStream in = external.getResource("flat.apng")) {
            assertEquals(1, in.read());
        }
    }
}
