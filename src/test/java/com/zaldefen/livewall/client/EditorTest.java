/*
 * Robolectric tests that drive the wall editor end to end with native graphics. Before each test,
 * the item repository is rebuilt, sign-in is allowed to settle, the wall is sized through the
 * wallpaper service, and the editor is laid out at 480 by 800. Helpers synthesise touches,
 * strokes, taps and dialog presses, idle the main looper after each, and count items by type. The
 * tests cover drawing, flood fill, text, images, item editing and animation, undo, wall switching,
 * gallery upload, snapshots and help. Results are read from the repository, the database, the test
 * server and rendered pixels.
 */
package com.zaldefen.livewall.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.TestServer;
import com.zaldefen.livewall.client.graphics.PathWallItem;
import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.graphics.WallPainter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldefen.livewall.client.dialogs.EditorHelpActivity;
import com.zaldefen.livewall.client.dialogs.TextBubbleSettingsDialog;
import com.zaldefen.livewall.client.graphics.FloodFillWallItem;
import com.zaldefen.livewall.client.graphics.IconWallItem;
import com.zaldefen.livewall.client.graphics.TextWallItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics makes Bitmap and Canvas really render, which the pixel-counting assertions need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private TheWallActivity activity;
    /**
     * The editor's wall view. Every touch and draw in these tests goes to it.
     */
    private TheWallView wall;

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Before
    public void open() throws Exception {
        // A fresh repository for each test, so items from earlier tests don't count.
        WallItemsRepository.clearInstance();
        // Sign-in from application start may still be running; waiting keeps its writes out of the
        // test.
        TestServer.await(() -> !WallApplication.getAppContext().isValidationInProgress()
            && !com.zaldefen.livewall.client.jobs.SignInJob.getInstance().isActive());
        // the running wallpaper sizes the wall to its surface
        TheWallService service = Robolectric.buildService(TheWallService.class).create().get();
        // A 480x800 surface sizes the wall. The view is then measured and laid out at the same
        // size.
        service.onCreateEngine().onSurfaceChanged(null, 0, 480, 800);
        activity = Robolectric.buildActivity(TheWallActivity.class).setup().get();
        wall = (TheWallView) activity.findViewById(R.id.thewall_main);
        wall.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        wall.layout(0, 0, 480, 800);
        // Lets posted start-up work run, such as showing the welcome dialog, before the test
        // begins.
        ShadowLooper.idleMainLooper();
    }

    private void touch(int action, float x, float y, long down) {
        // All events of one gesture share its down time, while each event time is now.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        wall.dispatchTouchEvent(e);
        e.recycle();
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x0, y0, down);
        // Ten evenly spaced moves lie between down and up. From (100,100) to (300,300) they pass
        // (120,120), (140,140), and so on up to (300,300).
        for (int i = 1; i <= 10; i++)
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, down);
        touch(MotionEvent.ACTION_UP, x1, y1, down);
        // Idling runs the work the gesture posted before the test asserts anything.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void freehandDrawingWithColourBrushSizeAndEffect() {
        activity.findViewById(R.id.drawButton).performClick();
        activity.findViewById(R.id.lineSizeButton).performClick();
        AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.SeekBar) shadowOf(size).getView()).setProgress(40);
        press(size, DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.drawEffectsButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blurButton).performClick();
        activity.findViewById(R.id.lineColorButton).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        View main = colours.findViewById(R.id.mainColorPicker);
        long t = SystemClock.uptimeMillis();
        // A touch at (5,5) in the main picker selects a colour. The test reads it back from the
        // preview swatch instead of assuming a value.
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        int picked = ((android.graphics.drawable.ColorDrawable) colours.findViewById(R.id.selectedColorView).getBackground()).getColor();
        colours.findViewById(R.id.okButton).performClick();
        // OK copies the picked colour into the shared paint colour.
        assertEquals(picked, WallPainter.paintColor);
        Bitmap before = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Captures the wall before any stroke, as the baseline for the red comparison.
        wall.draw(new android.graphics.Canvas(before));

        stroke(100, 100, 300, 300);
        stroke(100, 400, 300, 500);
        int paths = 0;
        for (WallItem item : WallItemsRepository.getInstance().getAllItems()) {
            if (item instanceof PathWallItem) {
                paths++;
                assertEquals(picked, item.getColor());
                // Each stroke takes the colour and the effect chosen before it was drawn.
                assertEquals(WallPainter.EFFECT_BLUR, ((PathWallItem) item).effect);
            }
        }
        // Exactly one path item is created for each of the two strokes.
        assertEquals(2, paths);
        assertEquals(40, WallPainter.paintSize);
        // a copy of a stroke, as a move makes, keeps its bounds
        for (WallItem item : WallItemsRepository.getInstance().getAllItems())
            if (item instanceof PathWallItem) {
                android.graphics.Rect copied = ((PathWallItem) item).makeCopy().getBounds();
                assertEquals(item.getBounds(), copied);
                assertTrue(copied.width() > 0 && copied.height() > 0);
            }
        // the editor shows the blurred strokes: reddened pixels along both
        Bitmap after = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        wall.draw(new android.graphics.Canvas(after));
        int reddened = 0;
        // Samples every second pixel in each direction, 240 by 400 points. A point counts when its
        // red channel rises by more than 40 over the baseline.
        for (int y = 0; y < 800; y += 2)
            for (int x = 0; x < 480; x += 2)
                if (Color.red(after.getPixel(x, y)) > Color.red(before.getPixel(x, y)) + 40)
                    reddened++;
        assertTrue(reddened > 1000);
    }

    /**
     * Clicks a dialog button, then runs whatever that click posted.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts repository items that are instances of the given type, subclasses included.
     */
    private int count(Class<?> type) {
        int n = 0;
        for (WallItem item : WallItemsRepository.getInstance().getAllItems())
            if (type.isInstance(item))
                n++;
        return n;
    }

    /**
     * A down and an up at one point with no moves in between, so it is read as a tap.
     */
    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        touch(MotionEvent.ACTION_UP, x, y, down);
        ShadowLooper.idleMainLooper();
    }

    /** Pixels within 40 of the colour in every channel. */
    private static int near(Bitmap b, int color) {
        int[] all = new int[b.getWidth() * b.getHeight()];
        b.getPixels(all, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        // Only red, green and blue are compared, with a strict bound; alpha is ignored, so
        // transparent black counts as near opaque black.
        for (int p : all)
            if (Math.abs(((p >> 16) & 0xff) - ((color >> 16) & 0xff)) < 40 && Math.abs(((p >> 8) & 0xff) - ((color >> 8) & 0xff)) < 40
                && Math.abs((p & 0xff) - (color & 0xff)) < 40)
                n++;
        return n;
    }

    @Test
    public void welcomeDialogMenusAndQuickHelp() {
        // The welcome dialog from opening is the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.imageButton).performClick();
        ShadowLooper.idleMainLooper();
        // The image button shows the image tools and their quick help, and hides the drawing
        // tools.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageSettingsButtons).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.drawSettingsButtons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quickHelpImageSettings).getVisibility());
        activity.findViewById(R.id.menuOverflowButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuOverflowWrapper).getVisibility());
        activity.findViewById(R.id.shrinkButton).performClick();
        // Shrinking is animated; 500 ms of looper time lets it finish before visibility is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.topMenuButtons).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expandButtonWrapper).getVisibility());
    }

    @Test
    public void floodFillOnLongPressInDrawMode() {
        // The fill colour is set directly, so no colour dialog is needed.
        WallPainter.paintColor = 0xff0000ff;
        activity.findViewById(R.id.drawButton).performClick();
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 240, 100, down);
        // A second of looper time between down and up makes the touch a long press. In draw mode
        // that adds a flood fill instead of a stroke.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, 240, 100, down);
        assertEquals(1, count(FloodFillWallItem.class));
        // Painting the wall once applies the fill before the wallpaper bitmap is checked for blue.
        WallPainter.paintWall(new android.graphics.Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), true);
        assertTrue(near(WallPainter.createWallpaperBitmap(), 0xff0000ff) > 1000);
        // a fill whose seed lies left of the wall is skipped
        WallItemsRepository.getInstance().addFloodFillItem(-5, 100, 0xffff0000);
        WallPainter.paintWall(new android.graphics.Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)), true);
        assertEquals(0, near(WallPainter.createWallpaperBitmap(), 0xffff0000));
    }

    @Test
    public void typedTextIsPlacedWithItsSettings() throws Exception {
        activity.findViewById(R.id.textButton).performClick();
        activity.findViewById(R.id.textSettingsButton).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof TextBubbleSettingsDialog);
        // The setting is read first because the button toggles whatever state earlier tests left.
        boolean bubble = WallPainter.showTextBubble;
        settings.findViewById(R.id.showBubbleButton).performClick();
        assertEquals(!bubble, WallPainter.showTextBubble);
        settings.findViewById(R.id.fontButton).performClick();
        ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.fonts_list);
        // The fonts list fills asynchronously, so the test waits for its seven entries.
        TestServer.await(() -> fonts.getAdapter().getCount() == 7);
        ShadowDialog.getLatestDialog().dismiss();
        settings.dismiss();

        // In text mode, a tap opens the text input dialog at that point.
        tap(200, 300);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("Hello wall");
        press(input, DialogInterface.BUTTON_POSITIVE);
        // Until confirmed, the text is the floating item inside a decorator. Its size is kept to
        // compare with the next text.
        TextWallItem text = (TextWallItem) WallItemsRepository.getInstance().getFloatingItem().getDecoratedWallItem();
        int size = text.getSize();
        activity.findViewById(R.id.confirmTextButton).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming pins the text, and the repository holds it as a placed item.
        assertEquals(1, count(TextWallItem.class));

        // the placed text is edited and pinned again; a new text keeps its size and Cancel drops it
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, text.getBounds().centerX(), text.getBounds().centerY(), down);
        // Long-pressing the placed text's centre makes it floating again for editing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, text.getBounds().centerX(), text.getBounds().centerY(), down);
        assertTrue(WallItemsRepository.getInstance().getFloatingItem() != null);
        activity.findViewById(R.id.confirmTextButton).performClick();
        tap(300, 500);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // A new text starts at the size of the previous one.
        assertEquals(size, WallItemsRepository.getInstance().getFloatingItem().getSize());
        activity.findViewById(R.id.cancelTextButton).performClick();
        // Cancel discards the second text and leaves the first one placed.
        assertEquals(1, count(TextWallItem.class));
    }

    @Test
    public void undoAndDeleteAll() throws Exception {
        activity.findViewById(R.id.drawButton).performClick();
        stroke(100, 100, 300, 300);
        stroke(100, 400, 300, 500);
        stroke(50, 600, 400, 650);
        activity.findViewById(R.id.undoButton).performClick();
        // Undo completes asynchronously, so the count is awaited rather than asserted.
        TestServer.await(() -> count(PathWallItem.class) == 2);

        activity.findViewById(R.id.deleteAllButton).performClick();
        // The negative button keeps every item.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, count(PathWallItem.class));
        activity.findViewById(R.id.deleteAllButton).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button clears all items, not only the strokes.
        assertEquals(0, WallItemsRepository.getInstance().getAllItems().size());
    }

    @Test
    public void builtInGifAndApngImagesArePlaced() throws Exception {
        activity.findViewById(R.id.imageButton).performClick();
        // Both animated formats go through the built-in picker, whose result intent names the
        // asset path.
        for (String image : new String[]{"images/static/shapes/blink.gif", "images/static/shapes/wave.apng"}) {
            activity.findViewById(R.id.selectBuiltInImageButton).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra(TheWallActivity.SELECTED_IMAGE, image));
            // Waits until the floating item is the image just picked, loaded asynchronously.
            TestServer.await(() -> WallItemsRepository.getInstance().getFloatingItem() != null
                && image.equals(((IconWallItem) WallItemsRepository.getInstance().getFloatingItem().getDecoratedWallItem()).getImagePath()));
            activity.findViewById(R.id.confirmImageButton).performClick();
        }
        assertEquals(2, count(IconWallItem.class));
    }

    private com.zaldefen.livewall.client.graphics.FloatingWallItemDecorator floating() {
        // Draws the wall into a scratch bitmap before reading the floating item whose extended
        // bounds the tests use next.
        wall.draw(new android.graphics.Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        return WallItemsRepository.getInstance().getFloatingItem();
    }

    @Test
    public void placedItemIsFlippedMovedAnimatedAndDeleted() throws Exception {
        activity.findViewById(R.id.imageButton).performClick();
        activity.findViewById(R.id.selectBuiltInImageButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra(TheWallActivity.SELECTED_IMAGE, "images/static/shapes/star.png"));
        TestServer.await(() -> WallItemsRepository.getInstance().getFloatingItem() != null
            && "images/static/shapes/star.png".equals(((IconWallItem) WallItemsRepository.getInstance().getFloatingItem().getDecoratedWallItem()).getImagePath()));
        IconWallItem star = (IconWallItem) floating().getDecoratedWallItem();
        android.graphics.Rect b = floating().getExtendedBounds();
        // Icons sit 35 pixels outside the corners of the extended bounds. The top-left one flips
        // the item.
        tap(b.left - 35, b.top - 35);
        assertTrue(star.isFlipped());
        int x = star.getX();
        stroke(b.centerX(), b.centerY(), b.centerX() + 30, b.centerY() + 30);
        // Dragging from the centre by 30 pixels moves the item by the same 30.
        assertEquals(x + 30, star.getX());

        // the movie icon, then the path the item travels, then its speed
        b = floating().getExtendedBounds();
        // The bottom-left icon starts recording the path. The stroke from the centre to (400,700)
        // becomes that path.
        tap(b.left - 35, b.bottom + 35);
        stroke(b.centerX(), b.centerY(), 400, 700);
        b = floating().getExtendedBounds();
        // The same top-left spot that flipped the item now opens the speed dialog.
        tap(b.left - 35, b.top - 35);
        AlertDialog speed = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.SeekBar) shadowOf(speed).getView()).setProgress(7);
        press(speed, DialogInterface.BUTTON_POSITIVE);
        // The first transformer is the path travel one, with speed 7 from the seek bar.
        assertEquals(7, ((com.zaldefen.livewall.client.graphics.transformer.PathTravelTransformer) star.getTransformers().get(0)).getSpeed());

        b = floating().getExtendedBounds();
        // The top-right icon pins the item: nothing floats, and the image is placed on the wall.
        tap(b.right + 35, b.top - 35);
        assertEquals(null, WallItemsRepository.getInstance().getFloatingItem());
        assertEquals(1, count(IconWallItem.class));

        // a long press on the placed item edits it again; its delete icon removes it
        long down = SystemClock.uptimeMillis();
        // The centre of the placed star, from its position and size.
        int cx = star.getX() + star.getSize() / 2, cy = star.getY() + star.getSize() / 2;
        touch(MotionEvent.ACTION_DOWN, cx, cy, down);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, cx, cy, down);
        b = floating().getExtendedBounds();
        // The bottom-right icon deletes the item, and its database row goes too.
        tap(b.right + 35, b.bottom + 35);
        assertEquals(0, count(IconWallItem.class));
        assertTrue(com.zaldefen.livewall.client.db.DatabaseFactory.getInstance().select(com.zaldefen.livewall.client.graphics.LocalWallItem.class,
            new com.zaldefen.livewall.client.db.Param("uuid", star.getUUID())).isEmpty());
    }

    @Test
    public void undoOfAReloadedItemDeletesItsRow() throws Exception {
        com.zaldefen.livewall.common.WallInfo info = new com.zaldefen.livewall.common.WallInfo();
        info.setName("Kitchen");
        // The wall is created on the test server so that its id is a real one.
        long wallId = WallApplication.getAppContext().getServerProxy().createWall(info).getId();
        com.zaldefen.livewall.client.graphics.LocalWall kitchen = new com.zaldefen.livewall.client.graphics.LocalWall();
        kitchen.setWallId(wallId);
        kitchen.setName("Kitchen");
        // Marks the wall as loaded from the server and connected before it is stored.
        kitchen.setIsLoadedFromServer(true);
        kitchen.setIsConnected(true);
        com.zaldefen.livewall.client.db.DatabaseFactory.getInstance().save(kitchen);
        for (String text : new String[]{"one", "two"})
            WallItemsRepository.getInstance().addAndStoreItem(new TextWallItem(wallId, text, 10, 10, 24, 0xff000000, "me", "fonts/Gondola.ttf", null, 0xffffffff, true, true), false, false, false);
        java.util.concurrent.Callable<Integer> rows = () -> com.zaldefen.livewall.client.db.DatabaseFactory.getInstance()
            .select(com.zaldefen.livewall.client.graphics.LocalWallItem.class, new com.zaldefen.livewall.client.db.Param("wallId", wallId)).size();
        // Both texts are stored rows under this wall before the switch.
        assertEquals(2, (int) rows.call());

        // switching to the wall reloads its items from the database
        activity.findViewById(R.id.manageWallsButton).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        // Emptying the repository first means the two texts can only come back by being reloaded
        // from the database.
        WallItemsRepository.getInstance().resetRepository(false);
        shadowOf(activity).receiveResult(manage, android.app.Activity.RESULT_OK, new Intent().putExtra(TheWallActivity.SELECTED_WALL_ID, wallId));
        TestServer.await(() -> count(TextWallItem.class) == 2);

        activity.findViewById(R.id.undoButton).performClick();
        // Undoing a reloaded item removes its database row as well, asynchronously.
        TestServer.await(() -> rows.call() == 1);
    }

    @Test
    public void firstWallKeepsItsIntroUntilAWallIsStored() {
        // With no selected wall row left, the rebuilt repository finds no stored wall.
        com.zaldefen.livewall.client.db.DatabaseFactory.getInstance().delete(com.zaldefen.livewall.client.graphics.LocalWall.class,
            new com.zaldefen.livewall.client.db.Param("selected", true));
        WallItemsRepository.isFirstWall = true;
        WallItemsRepository.clearInstance();
        WallItemsRepository.getInstance();
        // With nothing stored, the first-wall flag stays set.
        assertTrue(WallItemsRepository.isFirstWall);

        com.zaldefen.livewall.client.graphics.LocalWall stored = new com.zaldefen.livewall.client.graphics.LocalWall();
        stored.setSelected(true);
        com.zaldefen.livewall.client.db.DatabaseFactory.getInstance().save(stored);
        WallItemsRepository.clearInstance();
        WallItemsRepository.getInstance();
        // A selected stored wall clears the flag on the next rebuild.
        assertTrue(!WallItemsRepository.isFirstWall);
    }

    /** The gallery: one photo, as the media provider lists it. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Static so the test can set the path the provider reports. Each query returns one row
         * holding only this value, which fits a query for one column.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryPhotoIsPlacedAndUploaded() throws Exception {
        com.zaldefen.livewall.common.WallInfo info = new com.zaldefen.livewall.common.WallInfo();
        info.setName("Photos");
        long wallId = WallApplication.getAppContext().getServerProxy().createWall(info).getId();
        // The active wall takes the server's id, so the upload targets that wall.
        WallItemsRepository.getInstance().getActiveWall().setWallId(wallId);
        java.io.File photo = new java.io.File(activity.getFilesDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");

        activity.findViewById(R.id.imageButton).performClick();
        activity.findViewById(R.id.selectFromDiskButton).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Choosing from disk opens the system picker with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
            new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        TestServer.await(() -> WallItemsRepository.getInstance().getFloatingItem() != null
            && WallItemsRepository.getInstance().getFloatingItem().getDecoratedWallItem() instanceof com.zaldefen.livewall.client.graphics.PhotoWallItem);
        activity.findViewById(R.id.confirmImageButton).performClick();
        assertEquals(1, count(com.zaldefen.livewall.client.graphics.PhotoWallItem.class));
        // The upload is asynchronous, so the test waits for the server's counter for the wall to
        // reach 1.
        TestServer.await(() -> WallApplication.getAppContext().getServerProxy().pushWall(wallId).getCounter() == 1);
        com.zaldefen.livewall.client.graphics.PhotoWallItem placed = null;
        for (WallItem item : WallItemsRepository.getInstance().getAllItems())
            placed = (com.zaldefen.livewall.client.graphics.PhotoWallItem) item;
        // The placed photo now carries the id the storage server gave it.
        assertTrue(placed.getPhotoId().startsWith("blob-"));

        // a photo taken turned keeps its turned shape when fitted
        java.io.File turned = new java.io.File(activity.getFilesDir(), "turned.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(turned)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        android.media.ExifInterface exif = new android.media.ExifInterface(turned.getAbsolutePath());
        // The EXIF tag asks for a 90-degree turn, so the 64x48 picture is 48x64 when upright.
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        com.zaldefen.livewall.client.util.ImageLoadingContext exact = new com.zaldefen.livewall.client.util.ImageLoadingContext();
        exact.inExactSize = true;
        Bitmap fitted = com.zaldefen.livewall.client.util.ImageUtil.loadBoundImage(turned.getAbsolutePath(), false, new android.graphics.Rect(0, 0, 32, 32), exact);
        // Fitted exactly into 32x32, the upright 48x64 picture scales by 0.5 to 24x32.
        assertEquals(24, fitted.getWidth());
        assertEquals(32, fitted.getHeight());
    }

    @Test
    public void animationToggleRunsAndStopsTheTransformers() throws Exception {
        // A text item with a rotation transformer, added straight to the repository.
        TextWallItem spinning = new TextWallItem(-1, "spin", 50, 50, 24, 0xffff0000, "me", "fonts/Gondola.ttf",
            java.util.Collections.<com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer>singletonList(
                new com.zaldefen.livewall.client.graphics.transformer.RotationTransformer(null, 30, 0)), 0xffffffff, true, false);
        WallItemsRepository.getInstance().addItem(spinning, false, false, false, true);
        View toggle = activity.findViewById(R.id.runAnimationButton);
        toggle.performClick();
        // Once animation runs, the angle grows above 0.
        TestServer.await(() -> spinning.getAngle() > 0);
        toggle.performClick();
        // Real time passes here, not looper time. After 200 ms to settle, the angle must not
        // change over the next 300 ms.
        Thread.sleep(200);
        int stopped = spinning.getAngle();
        Thread.sleep(300);
        assertEquals(stopped, spinning.getAngle());
    }

    @Test
    public void snapshotIsSharedAsAnImage() {
        activity.findViewById(R.id.snapshotButton).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        android.net.Uri snapshot = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a file URI, so its path is decoded directly.
        Bitmap shot = android.graphics.BitmapFactory.decodeFile(snapshot.getPath());
        // the sky of the default background fills most of the picture
        assertTrue(near(shot, 0xff87ceeb) > shot.getWidth() * shot.getHeight() / 3);
    }

    @Test
    public void helpScreenAndAboutDialog() {
        activity.findViewById(R.id.helpButton).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorHelpActivity.class.getName(), help.getComponent().getClassName());
        // Builds the help screen from the intent the editor started.
        EditorHelpActivity helpScreen = Robolectric.buildActivity(EditorHelpActivity.class, help).setup().get();
        helpScreen.findViewById(R.id.undoButton).performClick();
        // Tapping a tool on the help screen shows its name.
        assertEquals("Undo", ((android.widget.TextView) helpScreen.findViewById(R.id.selected_tool_name_top)).getText().toString());

        activity.findViewById(R.id.aboutButton).performClick();
        // The about message is expected to carry a version containing 1.0.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.0"));
    }
}
