/*
 * Runs the live wallpaper. Each engine drives a repaint loop on a main-thread Handler: drawRunner
 * advances item transformers, icon animations and the welcome and waiting-sign animations, then
 * draw paints the wall through WallPainter and reposts drawRunner 10 ms later while the engine is
 * visible. Offsets and surface size are also passed to WallPainter, and a double tap opens
 * TheWallActivity. Each new engine registers for GCM, offers sign-in and queues the sync job to
 * run after the ready-status job.
 */
package com.zaldefen.livewall.client;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zaldefen.livewall.client.gcm.GCMUtilities;
import com.zaldefen.livewall.client.gesture.DoubleTapHandler;
import com.zaldefen.livewall.client.gesture.GestureAdapter;
import com.zaldefen.livewall.client.graphics.IconWallItem;
import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;
import com.zaldefen.livewall.client.jobs.SyncJob;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@link TheWallService} is used by Android OS to draw live wall when it is set
 * as a background.
 */
public class TheWallService extends WallpaperService {

    private static final String TAG = "TheWallService";
    /**
     * Static, so every engine shares one detector; each new engine replaces it with its own.
     */
    private static GestureDetector doubleTapDetector;
    private ExecutorService pool;

    /**
     * Runs at construction, before onCreate; onUnbind and onDestroy set the flag back to false.
     */
    public TheWallService() {
        WallApplication.getAppContext().setWallpaperRunning(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pool = Executors.newCachedThreadPool();
    }

    @Override
    public void onDestroy() {
        // The pool is created in onCreate and stopped here, interrupting any running tasks.
        pool.shutdownNow();
        WallApplication.getAppContext().setWallpaperRunning(false);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        WallApplication.getAppContext().setWallpaperRunning(false);
        return super.onUnbind(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new TheWallEngine();
    }

    private class TheWallEngine extends Engine {

        private final Handler handler = new Handler();
        /**
         * Starts true so the draw posted from the constructor reschedules itself before the first
         * visibility callback arrives.
         */
        private boolean visible = true;

        public TheWallEngine() {
            // A wallpaper engine gets no touch events unless it asks for them.
            setTouchEventsEnabled(true);

            GCMUtilities.registerForGCM(TheWallService.this.getBaseContext());

            doubleTapDetector = new GestureDetector(TheWallService.this.getBaseContext(), new GestureAdapter());
            doubleTapDetector.setOnDoubleTapListener(new DoubleTapHandler());

            WallApplication.getAppContext().offerSignIn(null, false);

            WallApplication.getAppContext().getQueue().addDependentJob(SyncJob.getInstance(),
                    WallApplication.getAppContext().getReadyStatusJob());

            // Starts the repaint loop, which drawRunner keeps going through draw's repost.
            handler.post(drawRunner);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {

            // fall back to a default step and offset when the step is -1
            if (xOffsetStep == -1) {
                // For example, with the -1 step replaced, WallPainter gets a step of 0.25 and an
                // offset of 0.5, and the same substituted values go on to the superclass.
                xOffsetStep = 0.25f;
                xOffset = 0.5f;
            }

            WallPainter.calculateNoOfDesktops(xOffsetStep);
            WallPainter.setOffsetByDesktop(xOffset);

            // Painting here also resets the loop timer, since draw removes the pending drawRunner
            // and reposts it 10 ms later.
            draw();

            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunner);
            } else {
                // Removing the callback stops the loop, and the cleared visible flag keeps an
                // in-progress draw from reposting.
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            WallPainter.setScaleToFitHeight(width, height);
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // A recognized double tap shows the waiting sign and opens TheWallActivity; the
            // new-task flag is needed because a service has no task to start into. The event
            // reaches the superclass either way.
            if (doubleTapDetector.onTouchEvent(event)) {
                WallPainter.setShowWaitingSign(true);
                // this call and the WallPainter.setShowWaitingSign(true) do not
                // try to match the button pressed on the screen but the live
                // wall (or what is behind)
                // the wall is displayed as a background so its views will be
                // underneath all other layout
                Intent intent = new Intent(getBaseContext(), TheWallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                super.onTouchEvent(event);
            } else {
                super.onTouchEvent(event);
            }
        }

        private final Runnable drawRunner = new Runnable() {

            // Holds whether the last run finished. An error is logged only when the previous run
            // succeeded, so a streak of failures logs once, and failures before the first success
            // are not logged.
            private boolean success;

            @Override
            public void run() {
                try {
                    List<WallItem> items = WallItemsRepository.getInstance().getAllItems();

                    for (WallItem item : items) {
                        List<WallItemTransformer> transformers = item.getTransformers();
                        if (transformers != null) {
                            for (WallItemTransformer transformer : transformers) {
                                transformer.executeTransformationStep();
                            }
                        }

                        if (item instanceof IconWallItem) {
                            ((IconWallItem) item).takeAnimationStep();
                        }
                    }
                    WallPainter.animateWelcomeMessages();
                    WallPainter.animateWaitingSign();
                    // If anything above throws, draw is skipped and nothing is reposted, so the
                    // loop stays stopped until a visibility or offset change calls draw or posts
                    // drawRunner again.
                    draw();

                    success = true;
                } catch (Throwable e) {
                    if (success) { // log only the first error
                        Log.e("LiveWall", "Error while painting: ", e);
                        success = false;
                    }
                }

            }
        };

        /**
         * Unlocks the canvas in finally whenever one was obtained. When lockCanvas returns null,
         * nothing is painted, but the loop still reposts.
         */
        private void draw() {
            SurfaceHolder surfaceHolder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    WallPainter.paintWall(canvas, false);
                }
            } finally {
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);
            }
            // Removing first keeps at most one drawRunner pending, so draws from both drawRunner
            // and onOffsetsChanged never stack up parallel loops.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 10);
            }
        }
    }
}
