/*
 * Robolectric tests with native graphics that drive the wallpaper engine created by TheWallService
 * on a 480x800 surface. One test adds a spinning text item, lets the main looper run, then checks
 * that the item turned, that page offsets move the static WallPainter.xPixelsOffset, and that a
 * painted bitmap shows the expected sky colour. The other test sends touch events and checks that
 * only a second press starts TheWallActivity. The repository singleton is cleared before each
 * test, since it and WallPainter's static offset outlive a single test.
 */
package com.zaldefen.livewall.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.zaldefen.livewall.TestServer;
import com.zaldefen.livewall.client.graphics.TextWallItem;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.graphics.transformer.RotationTransformer;
import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    private TheWallService service;
    private WallpaperService.Engine engine;

    @BeforeClass
    public static void server() {
        // Runs once, before any test in the class and so before bind creates the first service.
        TestServer.get();
    }

    @Before
    public void bind() {
        // Done before the service and engine are built, so they see the repository as
        // clearInstance leaves it and not the items a previous test added.
        WallItemsRepository.clearInstance();
        service = Robolectric.buildService(TheWallService.class).create().get();
        engine = service.onCreateEngine();
        // The 480x800 size matches the bitmap painted later; the holder is passed as null.
        engine.onSurfaceChanged(null, 0, 480, 800);
    }

    @Test
    public void drawsScrollsAndAnimatesTheWall() {
        TextWallItem spinning = new TextWallItem(-1, "spin", 50, 50, 24, Color.RED, "me", "fonts/Gondola.ttf",
            Collections.<WallItemTransformer>singletonList(new RotationTransformer(null, 30, 0)), Color.WHITE, true, false);
        WallItemsRepository.getInstance().addItem(spinning, false, false, false, true);
        // Advances the paused main looper clock by 100 ms so work the repository scheduled there
        // runs; only then can the rotation angle be above zero.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(spinning.getAngle() > 0);

        // With an x step of 0.25 the offsets 0 and 1 are the first and last of five pages.
        engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        float first = WallPainter.xPixelsOffset;
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        // Fails only if the two pixel offsets are within 0.1 of each other.
        assertNotEquals(first, WallPainter.xPixelsOffset, 0.1f);

        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes the canvas really draw into the bitmap. The check below ORs
        // in a full alpha byte, so only the RGB channels are compared.
        WallPainter.paintWall(new Canvas(screen), false);
        // the sky of the default background
        assertEquals(Color.rgb(135, 206, 235), screen.getPixel(240, 50) | 0xff000000);
    }

    @Test
    public void doubleTapOpensTheEditor() {
        // All events share one start time t. The second press comes 150 ms after the first and 100
        // ms after the release.
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        // A single tap must not start anything yet.
        assertEquals(null, shadowOf(service).getNextStartedActivity());
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 200, 200, 0));
        Intent editor = shadowOf(service).getNextStartedActivity();
        assertEquals(TheWallActivity.class.getName(), editor.getComponent().getClassName());
    }
}
