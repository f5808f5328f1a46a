/*
 * Keeps one shared, static rendering state for the wallpaper: a background bitmap loaded at the
 * scaled wall size, possibly reduced further by a memory-dependent factor, an offscreen canvas
 * over it, and scroll offsets into the wall. paintWall bakes each unpainted static item and flood
 * fill into that background once and marks it painted. Then, each frame, it copies the background
 * to the target canvas at the current offsets and draws above it the current item, animated items,
 * welcome or intro text, the floating item's travel path and a pulsing waiting sign.
 * setScaleToFitHeight, zoom and recalculateOrientationDimensions change the sizes and reload the
 * background through initOffScreenCanvas or resetObjects, which mark items unpainted so the next
 * paintWall bakes them again. The desktop and pixel offset methods move the visible window across
 * the wall and clamp it to the wall's edges.
 */
package com.zaldefen.livewall.client.graphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.transformer.ColorTransformer;
import com.zaldefen.livewall.client.graphics.transformer.GrowShrinkTransformer;
import com.zaldefen.livewall.client.graphics.transformer.PathTravelTransformer;
import com.zaldefen.livewall.client.graphics.transformer.RotationTransformer;
import com.zaldefen.livewall.client.graphics.transformer.StraightLineTravelTransformer;
import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;
import com.zaldefen.livewall.client.util.DebugLogger;
import com.zaldefen.livewall.client.util.ImageLoadingContext;
import com.zaldefen.livewall.client.util.ImageUtil;
import com.zaldefen.livewall.client.util.MemoryInspector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains logic that translates the WallpaperItems into a bitmap image
 * that is to be drawn as a background by the application.
 */
public class WallPainter {
    /**
     * Values for the effect field; paintWall only tests EFFECT_ERASE, which moves the current
     * item's drawing into the background bitmap.
     */
    public static final int EFFECT_NONE = 0;
    public static final int EFFECT_BLUR = 1;
    public static final int EFFECT_EMBOSS = 2;
    public static final int EFFECT_ERASE = 3;

    public final static int MODE_TEXT = 0;
    public final static int MODE_IMAGE = 1;
    public final static int MODE_DRAW = 2;

    /**
     * Return codes of addXOffsetByPixels when the offset is clamped at the left or right end of
     * the wall.
     */
    public final static int LEFT_EDGE = 0;
    public final static int RIGHT_EDGE = 1;

    /**
     * Ratio of the on-screen wall height to the background image height; items are rescaled by it
     * for drawing on screen, and zoom keeps it between the fit-to-height value and 1.
     */
    public static double scaleFactor;

    /**
     * Position of the wall's top-left corner on the target canvas; the add methods keep both at
     * zero or below while the wall is larger than the display, so the wall moves left or up as the
     * user scrolls.
     */
    public static float xPixelsOffset;
    public static float yPixelsOffset;

    /**
     * Last size passed to setScaleToFitHeight; screenHeight is the lower bound zoom compares
     * against, and screenWidth feeds the desktop step.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Pixel size of the background image file, read without decoding its pixels.
     */
    private static int originalWidth;
    private static int originalHeight;

    /**
     * Size of the whole wall at scaleFactor; the stored background bitmap is this size divided by
     * backgroundOptimizationScaleFactor.
     */
    private static int scaledWidth;
    private static int scaledHeight;

    /**
     * Holds the baked wall: the background plus each static item drawn once at reduced resolution.
     * offscreenCanvas draws into it, and initOffScreenCanvas replaces both together.
     */
    private static Bitmap scaledBackground;
    private static Canvas offscreenCanvas;
    /**
     * Paint used to blit the background in paintWall; its color and width are copied from
     * paintColor and paintSize at class load, so later changes to those fields do not reach it.
     */
    private static Paint paint;
    private static Paint waitingSignPaint;
    private static Paint waitingSignPaintAlter;

    /**
     * Dashed stroke for the floating item's travel path; paintWall changes its color and width on
     * each use.
     */
    private static Paint animationPathPaint;

    /**
     * Page count and the pixel distance the wall moves between two pages; desktopStepSize stays 0
     * while there is at most one page, which also makes paintWall recompute it on every frame.
     */
    private static int noOfDesktops;
    private static int desktopStepSize;

    public static int effect = EFFECT_NONE;

    public static int paintColor = Color.YELLOW;
    public static int textBubbleColor = Color.WHITE;

    public static int paintSize = 12;
    public static int fontSize = 24;

    public static int type = WallPainter.MODE_DRAW;

    public static boolean showTextBubble = true;
    public static boolean showSignature = true;
    private static boolean showWaitingSign;

    public static int speed = 3;

    public static String textFontPath = "fonts/Gondola.ttf";

    public static int mainColorIndex = 128;
    public static int shadeIndex_1 = 128;
    public static int shadeIndex_2 = 128;

    /**
     * Display size from the last recalculateOrientationDimensions call, used to clamp the scroll
     * offsets and to center the waiting sign; both are zero until that call.
     */
    private static int widthAccordingToOrientation;
    private static int heightAccordingToOrientation;
    private static int widthAccordingToOrientation_used;
    private static int heightAccordingToOrientation_used;

    static {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(paintSize);

        waitingSignPaint = new Paint();
        waitingSignPaint.setAntiAlias(true);
        waitingSignPaint.setDither(true);
        waitingSignPaint.setColor(Color.parseColor("#AAFFFFFF"));
        waitingSignPaint.setStyle(Paint.Style.FILL);
        waitingSignPaint.setStrokeJoin(Paint.Join.ROUND);
        waitingSignPaint.setStrokeCap(Paint.Cap.ROUND);
        waitingSignPaint.setStrokeWidth(paintSize);

        waitingSignPaintAlter = new Paint();
        waitingSignPaintAlter.setAntiAlias(true);
        waitingSignPaintAlter.setDither(true);
        waitingSignPaintAlter.setColor(Color.parseColor("#AA000000"));
        waitingSignPaintAlter.setStyle(Paint.Style.FILL);
        waitingSignPaintAlter.setStrokeJoin(Paint.Join.ROUND);
        waitingSignPaintAlter.setStrokeCap(Paint.Cap.ROUND);
        waitingSignPaintAlter.setStrokeWidth(paintSize);


        animationPathPaint = new Paint();
        animationPathPaint.setAntiAlias(true);
        animationPathPaint.setDither(true);
        animationPathPaint.setColor(Color.BLACK);
        animationPathPaint.setStyle(Paint.Style.STROKE);
        animationPathPaint.setStrokeWidth(6);
        // Dashes of 10 pixels drawn and 20 pixels skipped, starting at phase 0.
        animationPathPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

        //Set scaled width and height to decent values.
        scaledWidth=1600;
        scaledHeight=900;

        // The background is kept at a reduced resolution on devices with less memory
        switch (MemoryInspector.getMemoryClass("INIT WP")) {
            // Low, medium and high memory classes keep the background bitmap at 1/1.4, 1/1.2 and
            // full resolution respectively.
            case MemoryInspector.LOW_MEMORY_CLASS:
                backgroundOptimizationScaleFactor = 1.4D;
                break;
            case MemoryInspector.MEDIUM_MEMORY_CLASS:
                backgroundOptimizationScaleFactor = 1.2D;
                break;
            case MemoryInspector.HIGH_MEMORY_CLASS:
                backgroundOptimizationScaleFactor = 1D;
                break;
            default:
                break;
        }

        // Starting radii of the waiting sign's rings; initCounters and animateWaitingSign use 10
        // and 5 instead, so only the first cycle after class load starts from these.
        waitingCounter=5;
        waitingCounter2=12;
    }

    /**
     * Restarts the waiting sign rings at radii 10 and 5, the same values animateWaitingSign wraps
     * back to.
     */
    private static void initCounters() {
        waitingCounter=10;
        waitingCounter2=5;
    }

    /**
     * Draws one frame of the wall onto targetCanvas. It first makes sure the background and
     * desktop step exist, then bakes unpainted static items into the background, then blits the
     * visible part and draws everything live above it. inApp chooses between the welcome messages,
     * shown outside the app, and the intro messages, shown in the app on the first wall. Being
     * synchronized with the sizing methods keeps the background from being replaced mid-frame.
     */
    public static synchronized void paintWall(Canvas targetCanvas, boolean inApp) {

        // A null background means no sizing call has loaded one yet; loading it here also marks
        // every item unpainted, so they are all baked below.
        if(scaledBackground == null){
            initOffScreenCanvas(true, false);
        }

        // The step stays 0 until calculateNoOfDesktops has run with more than one page;
        // recomputing here picks up a scaledWidth changed since then.
        if (desktopStepSize <= 0) {
            recalculateDesktopStep();
        }

        // The item being edited is kept out of the baked background so it can keep changing; it is
        // drawn live further down.
        WallItem currentItem = WallItemsRepository.getInstance().getCurrentItem();

        boolean entireWallChanged = false;
        List<WallItem> allItems = WallItemsRepository.getInstance().getAllItems();

        // Items already baked are skipped; an unpainted item is either baked now or, if animated
        // or transformed, drawn live each frame in the overlay loop below.
        for (WallItem item : allItems) {
            if (!item.isPaintedOnTheWall()) {
                    //flood fill?
                if (item instanceof FloodFillWallItem) {
                    // The item is rescaled by the inverse of the memory factor to match the stored
                    // bitmap; with a factor of 1.2, a point at x=600 lands at x=500.
                    WallItem current = item.rescale(1.0F / (float) backgroundOptimizationScaleFactor);

                    // A garbage collection is tried first, and the fill is only drawn if memory is
                    // no longer low afterwards.
                    if(MemoryInspector.isRunningLowOnMemory()){
                        WallApplication.gc();
                    }

                    if (!MemoryInspector.isRunningLowOnMemory()) {
                        ((FloodFillWallItem) current).draw(scaledBackground);
                    }

                    // Marked painted whether or not the fill was drawn, so a skipped fill is not
                    // retried on the following frames.
                    item.setPaintedOnTheWall(true, false);
                } else if (!item.isAnimation() && (item.getTransformers() == null || item.getTransformers().size() == 0)) {
                    // static item: paint it onto the background once

                    WallItem current = item.rescale(1.0F / (float) backgroundOptimizationScaleFactor);
                    // A flipped icon has its image flipped on the rescaled item before it is drawn
                    // into the background.
                    if (current instanceof IconWallItem) {
                        if (((IconWallItem) current).isFlipped()) {
                            ((IconWallItem) current).flipImage();
                        }
                    }

                    // The current item is not baked, yet it is still marked painted below; until
                    // the items are marked unpainted again it appears only through the live
                    // current-item drawing.
                    if (item != currentItem) {
                        current.draw(offscreenCanvas);
                    }

                    // Set whenever a static item was handled, which triggers one collection after
                    // the loop.
                    entireWallChanged = true;
                    item.setPaintedOnTheWall(true, false);

                    // Once baked, the icon's bitmaps are released on both the rescaled item and
                    // the stored item, since the background now holds its pixels.
                    if (current instanceof IconWallItem) {
                        ((IconWallItem) current).recycleOriginalBitmaps();
                        ((IconWallItem) current).recycleScaledBitmaps();

                        ((IconWallItem) item).recycleOriginalBitmaps();
                        ((IconWallItem) item).recycleScaledBitmaps();
                    }
                }
            }
        }

        // Collects once in a frame that baked anything, after the icon bitmaps above were
        // released.
        if (entireWallChanged) {
            WallApplication.gc();
        }

        // With the erase effect, the current item is drawn into the background bitmap itself
        // rather than over the frame, so its strokes change the stored background, at its
        // reduced resolution.
        if (effect == WallPainter.EFFECT_ERASE && currentItem != null) {
            // Rescaled by scaleFactor divided by the memory factor; with scaleFactor 0.8 and a
            // factor of 1.2, the item is drawn at two thirds of its stored size.
            WallItem current = currentItem.rescale((float) (scaleFactor / backgroundOptimizationScaleFactor));
            current.draw(offscreenCanvas);
        }

        // src covers the whole stored bitmap and dest the whole wall shifted by the offsets, so
        // the reduced background is stretched back up; for a 1600x900 wall at factor 1.2, the
        // 1333x750 bitmap fills a 1600x900 rectangle.
        Rect src = new Rect(0, 0, (int) (scaledWidth / backgroundOptimizationScaleFactor),
                (int) (scaledHeight / backgroundOptimizationScaleFactor));
        Rect dest = new Rect((int) xPixelsOffset, (int) yPixelsOffset, (int) (scaledWidth + xPixelsOffset), (int) (scaledHeight + yPixelsOffset));

        // Drawing a recycled bitmap throws, so a missing or recycled background is only logged,
        // and nothing else is drawn in this frame.
        if(scaledBackground==null){
            Log.e("Ludus", "Error. Background didnt scale. ");
        }else if (scaledBackground.isRecycled()) {
            Log.e("Ludus", "Error. Scaled background recycled.");
        } else {
            targetCanvas.drawBitmap(scaledBackground, src, dest, paint);

            // Without the erase effect, the current item is drawn live above the background,
            // rescaled by scaleFactor and moved by the scroll offsets.
            if (effect != WallPainter.EFFECT_ERASE) {
                WallItem current = WallItemsRepository.getInstance().getCurrentItem();
                if (current != null) {
                    current = current.rescale((float) scaleFactor);

                    current = current.move(xPixelsOffset, yPixelsOffset);
                    current.draw(targetCanvas);
                }
            }

            // Each message is shifted by the offsets for drawing and shifted back; both shifts use
            // the same truncated integers, so its stored position returns exactly to where it was.
            if (isInWelcomeMode() && !inApp) {
                for (WallItem message : getWelcomeMessages() ) {
                    message.moveItem((int) xPixelsOffset, (int) yPixelsOffset);
                    message.draw(targetCanvas);
                    message.moveItem(-(int) xPixelsOffset, -(int) yPixelsOffset);
                }
            }
            //IntroDialog
            if (isInWelcomeMode() && inApp && WallItemsRepository.isFirstWall) {
                for (WallItem message : getIntroMessages() ) {
                    message.moveItem((int) xPixelsOffset, (int) yPixelsOffset);
                    message.draw(targetCanvas);
                    message.moveItem(-(int) xPixelsOffset, -(int) yPixelsOffset);
                }
            }
            // Items still unpainted after the baking loop are animated or carry transformers; they
            // are drawn live every frame with the same shift-and-restore as the messages.
            for (WallItem item : allItems) {
                if (!item.isPaintedOnTheWall()) {
                    item.moveItem((int) xPixelsOffset, (int) yPixelsOffset);
                    item.draw(targetCanvas);
                    item.moveItem(-(int) xPixelsOffset, -(int) yPixelsOffset);
                }
            }

            //Draw floating item
            WallItem floatingItem = WallItemsRepository.getInstance().getFloatingItem();
            // The floating item is drawn last so it sits above everything else, and the travel
            // path of each of its transformers is drawn before it.
            if (floatingItem != null) {
                if (floatingItem.getTransformers() != null) {
                    for (WallItemTransformer trnsf : floatingItem.getTransformers()) {
                        // The path is copied before scaling and offsetting, so the transformer's
                        // own path keeps wall coordinates; a white 6-pixel pass under a black
                        // 4-pixel pass gives the dashes an outline.
                        Matrix sx = new Matrix();
                        sx.postScale((float)scaleFactor, (float)scaleFactor);

                        Path travelPath = new Path(((PathTravelTransformer) trnsf).getPath());
                        travelPath.transform(sx);
                        travelPath.offset(xPixelsOffset, yPixelsOffset);
                        animationPathPaint.setColor(Color.WHITE);
                        animationPathPaint.setStrokeWidth(6);
                        targetCanvas.drawPath(travelPath, animationPathPaint);
                        animationPathPaint.setColor(Color.BLACK);
                        animationPathPaint.setStrokeWidth(4);
                        targetCanvas.drawPath(travelPath, animationPathPaint);
                    }
                }
                // Unlike the other live items, the floating item is drawn without rescaling or
                // offset shifts.
                floatingItem.draw(targetCanvas);
            }

            //Draw waiting sign
            if(showWaitingSign){
                // The sign is centered on the display size, so nothing is drawn until
                // recalculateOrientationDimensions has stored a size.
                if(widthAccordingToOrientation>0 && heightAccordingToOrientation!=0){
                    // Three concentric circles: the dark ring at waitingCounter, the light one at
                    // waitingCounter2 drawn over it, and a fixed dark dot of radius 5 in the
                    // middle.
                    targetCanvas.drawCircle(widthAccordingToOrientation /2, heightAccordingToOrientation /2, waitingCounter, waitingSignPaintAlter);
                    targetCanvas.drawCircle(widthAccordingToOrientation /2, heightAccordingToOrientation /2, waitingCounter2,waitingSignPaint);
                    targetCanvas.drawCircle(widthAccordingToOrientation /2, heightAccordingToOrientation /2, 5,waitingSignPaintAlter);
                }
            }
        }
    }

    /**
     * Radii of the waiting sign's two rings, advanced by animateWaitingSign.
     */
    private static int waitingCounter;
    private static int waitingCounter2;

    /**
     * Reads the current display size, using getSize where the API level provides it and the older
     * getWidth and getHeight before that. A changed size marks every item unpainted and reloads
     * the background, so a rotation rebakes the wall; an unchanged size only stores the same
     * values again.
     */
    public static void recalculateOrientationDimensions(Activity a){
        int width, height;
        Display display = a.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point screenSize = new Point();
            display.getSize(screenSize);
            width = screenSize.x;
            height = screenSize.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        // The new size is stored before resetObjects runs, so anything that reads it during the
        // reset sees the new dimensions.
        if (widthAccordingToOrientation!=width || heightAccordingToOrientation != height) {
            widthAccordingToOrientation =width;
            heightAccordingToOrientation =height;
            resetObjects(true);
        }

        widthAccordingToOrientation =width;
        heightAccordingToOrientation =height;
    }

    /**
     * Advances each welcome message's transformers by one step, only while welcome mode holds; the
     * messages are built on first use, so this call can create them.
     */
    public static void animateWelcomeMessages() {
        if (isInWelcomeMode()) {
            for (WallItem message : getWelcomeMessages()) {
                if (message.getTransformers() != null) {
                    for (WallItemTransformer trnsf : message.getTransformers()) {
                        trnsf.executeTransformationStep();
                    }
                }
            }
        }
    }

    /**
     * Grows both rings by 2 per step while the sign is shown; the dark ring's radius runs 10, 12,
     * ... 126 and is reset, together with the light ring, in the step that reaches 128.
     */
    public static void animateWaitingSign(){
        if(showWaitingSign){
            waitingCounter+=2;
            waitingCounter2+=2;

            if(waitingCounter>=128){
                waitingCounter=10;
                waitingCounter2=5;
            }

            if(waitingSign!=null){
                if (waitingSign.getTransformers() != null) {
                    for (WallItemTransformer trnsf : waitingSign.getTransformers()) {
                        trnsf.executeTransformationStep();
                    }
                }
            }
        }
    }

    /**
     * The first call only records the start time and returns false, as does every call within 10
     * seconds of it. After that, welcome mode holds while the welcome has not been seen and the
     * repository has no items; the first time an item is present, isWelcomeSeen is set, and the
     * mode stays off while that flag holds.
     */
    public static boolean isInWelcomeMode() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            return false;
        } else if (System.currentTimeMillis() - startTime >= 10000) {
            if(!WallItemsRepository.getInstance().isWelcomeSeen) {
                if (WallItemsRepository.getInstance().getAllItems().size() >= 1) {
                    WallItemsRepository.getInstance().isWelcomeSeen = true;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Time of the first isInWelcomeMode call; zero means it has not been called yet.
     */
    private static long startTime;
    private static List<WallItem> welcomeMessages;
    private static IconWallItem waitingSign;

    /**
     * Builds the three welcome texts once, on first use, at the scaleFactor current then; later
     * zooms do not rescale the cached list. Each text drifts with a straight-line travel
     * transformer and turns with a rotation transformer, both stepped by animateWelcomeMessages.
     */
    private static synchronized List<WallItem> getWelcomeMessages() {
        if (welcomeMessages == null) {
            welcomeMessages = new ArrayList<WallItem>();

            // Positions are given in wall coordinates and rescaled to screen space before the
            // transformers are attached, so the transformers act on the rescaled item.
            TextWallItem simple0 = new TextWallItem("Double tap\nto start", 480, 200, 40, Color.rgb(255, 255, 0), "", "fonts/1942.ttf", null, Color.DKGRAY, true, false);
            simple0 = (TextWallItem) simple0.rescale((float) scaleFactor);
            List<WallItemTransformer> trnsfa_0 = new ArrayList<WallItemTransformer>();
            WallItemTransformer item_0 = new StraightLineTravelTransformer(simple0, 2, 150, 2, 400);
            trnsfa_0.add(item_0);

            WallItemTransformer item_1 = new RotationTransformer(simple0, 9, 8000);
            trnsfa_0.add(item_1);

            simple0.setTransformers(trnsfa_0);
            welcomeMessages.add(simple0);


            TextWallItem simple = new TextWallItem("Double tap\nto start", 80, 200, 40, Color.GREEN,"","fonts/Fearless.ttf",null,Color.DKGRAY,true,false);
            simple = (TextWallItem) simple.rescale((float) scaleFactor);

            List<WallItemTransformer> trnsfa = new ArrayList<WallItemTransformer>();
            WallItemTransformer item = new StraightLineTravelTransformer(simple, 2, 150, 2, 400);

            trnsfa.add(item);

            WallItemTransformer i = new RotationTransformer(simple, 9, 8000);
            trnsfa.add(i);

            simple.setTransformers(trnsfa);
            welcomeMessages.add(simple);

            TextWallItem simple1 = new TextWallItem("Double tap\nto start", 880, 200, 40, Color.GREEN, "", "fonts/Scratch.ttf", null, Color.DKGRAY, true, false);
            simple1 = (TextWallItem) simple1.rescale((float) scaleFactor);
            List<WallItemTransformer> trnsfa1 = new ArrayList<WallItemTransformer>();
            WallItemTransformer item1 = new StraightLineTravelTransformer(simple1, 2, 150, 2, 400);
            trnsfa1.add(item1);

            WallItemTransformer item11 = new RotationTransformer(simple1, 9, 8000);
            trnsfa1.add(item11);

            simple1.setTransformers(trnsfa1);
            welcomeMessages.add(simple1);
        }

        return welcomeMessages;
    }

    private static List<WallItem> introMessages;

    /**
     * Builds the intro texts once at the scaleFactor current on first use: a column at x=590 and
     * side texts at x=70 and x=1100, given before scaling; none of them gets transformers.
     */
    private static synchronized List<WallItem> getIntroMessages() {
        if (introMessages == null) {
            introMessages = new ArrayList<WallItem>();

            TextWallItem message = new TextWallItem("Have fun with Ludus!", 590, 150, 44, Color.WHITE, "", "fonts/PermanentMarker.ttf", null, Color.BLUE, true, false);

            message = (TextWallItem) message.rescale((float)WallPainter.scaleFactor);
            introMessages.add(message);

            TextWallItem item = new TextWallItem("It's a social wallpaper. \nCreate beautiful wallpapers \ntogether with your friends. It's easy:", 590, 200, 24, Color.WHITE, "", "fonts/Anonymous.ttf", null, Color.BLUE, true, false);

            item = (TextWallItem) item.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item);

            TextWallItem item1 = new TextWallItem("1. Create wallpapers", 590, 300, 24, Color.BLUE, "", "fonts/PermanentMarker.ttf", null, Color.WHITE, true, false);

            item1 = (TextWallItem) item1.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item1);


            TextWallItem item11 = new TextWallItem("Use the menu above to select objects.\nAdd text, photos, images, animations \nand paintings to your wallpaper.\n", 590, 350, 24, Color.BLACK, "", "fonts/Anonymous.ttf", null, Color.WHITE, true, false);

            item11 = (TextWallItem) item11.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item11);

            TextWallItem item2 = new TextWallItem("2. Invite friends", 590, 450, 24, Color.BLUE, "", "fonts/PermanentMarker.ttf", null, Color.WHITE, true, false);

            item2 = (TextWallItem) item2.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item2);

            TextWallItem item22 = new TextWallItem("You can have many wallpapers and \nshare them with any number of friends.", 590, 500, 24, Color.BLACK, "", "fonts/Anonymous.ttf", null, Color.WHITE, true, false);

            item22 = (TextWallItem) item22.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item22);

            TextWallItem item3 = new TextWallItem("BTW: These messages will disappear \nafter you've added a few \nitems to the wall.", 590, 600, 18, Color.BLACK, "", "fonts/PermanentMarker.ttf", null, Color.WHITE, true, false);

            item3 = (TextWallItem) item3.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item3);

            TextWallItem item33 = new TextWallItem("TIP: USE DOUBLE SLIDE\n  TO SCROLL WALLPAPER", 590, 700, 30, Color.BLACK, "", "fonts/ActionMan.ttf", null, Color.YELLOW, true, false);

            item33 = (TextWallItem) item33.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item33);

            //TURN LEFT/RIGHT
            TextWallItem item6 = new TextWallItem("See introduction here --> ", 70, 150, 34, Color.WHITE, "", "fonts/PermanentMarker.ttf", null, Color.BLUE, true, false);

            item6 = (TextWallItem) item6.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item6);

            TextWallItem item66 = new TextWallItem("TIP: USE DOUBLE SLIDE\n  TO SCROLL WALLPAPER", 70, 300, 34, Color.BLACK, "", "fonts/ActionMan.ttf", null, Color.YELLOW, true, false);

            item66 = (TextWallItem) item66.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item66);

            TextWallItem item7 = new TextWallItem("<-- See introduction here ", 1100, 150, 34, Color.WHITE, "", "fonts/PermanentMarker.ttf", null, Color.BLUE, true, false);

            item7 = (TextWallItem) item7.rescale((float)WallPainter.scaleFactor);


            introMessages.add(item7);


            TextWallItem item8 = new TextWallItem("TIP: USE DOUBLE SLIDE\n  TO SCROLL WALLPAPER", 1100, 300, 34, Color.BLACK, "", "fonts/ActionMan.ttf", null, Color.YELLOW, true, false);

            item8 = (TextWallItem) item8.rescale((float)WallPainter.scaleFactor);

            introMessages.add(item8);
        }

        return introMessages;
    }

    /**
     * Gives a text item a color transformer and a grow-and-shrink transformer built from the same
     * length and step values; only the grow-and-shrink one is rescaled by scaleFactor.
     */
    private static void addMessageTransformers(TextWallItem simple, int length, int step, int step1, int size) {
        List<WallItemTransformer> transformers = new ArrayList<WallItemTransformer>();
        WallItemTransformer<TextWallItem> t = new ColorTransformer(simple, length, step, step1);
        transformers.add(t);

        WallItemTransformer<TextWallItem> t2 = new GrowShrinkTransformer(simple, length, step, step1, size);
        t2.rescale((float) scaleFactor);
        transformers.add(t2);

        simple.setTransformers(transformers);
    }

    /**
     * Spreads the part of the wall wider than the screen evenly across page changes; a 1600-pixel
     * wall on a 720-pixel screen with 5 pages gives (1600-720)/4 = 220 pixels per step, and one
     * page or none gives 0.
     */
    private static synchronized void recalculateDesktopStep() {
        desktopStepSize = noOfDesktops <= 1 ? 0 : (scaledWidth - screenWidth) / (noOfDesktops - 1);
        DebugLogger.recalculatedDesktopStep(desktopStepSize);
    }

    /**
     * The per-page offset step gives the page count: a step of 0.25 means (int)(1/0.25) + 1 = 5
     * pages, and a step of 0 or less means one page. The desktop step is recomputed at once to
     * match.
     */
    public static synchronized void calculateNoOfDesktops(float xOffSet) {
        noOfDesktops = xOffSet <= 0f ? 1 : (int) (1f / xOffSet) + 1;

        DebugLogger.calculatedNoOfDesktops(noOfDesktops);
        recalculateDesktopStep();
    }

    /**
     * Sets a scale factor for all the objects, such that the background image
     * will fit within the height of the screen.
     *
     */
    public static synchronized void setScaleToFitHeight(int screenWidth, int screenHeight) {
        // Stores the screen size, reads the background file's dimensions and makes the wall
        // exactly screen-high; a 1080-pixel screen and a 2160x1440 image give scaleFactor 0.75 and
        // a 1620x1080 wall.
        WallPainter.screenWidth = screenWidth;
        WallPainter.screenHeight = screenHeight;

        Rect backgroundSize;
        try {
            backgroundSize = ImageUtil.getUnloadedImageSize(WallItemsRepository.getInstance().getBackgroundPath(), true);
        } catch (IOException e) {
            // If the configured background cannot be read, the default one is measured instead and
            // becomes the configured background; if both fail, a RuntimeException carries the
            // first error.
            try{
                e.printStackTrace();
                backgroundSize = ImageUtil.getUnloadedImageSize(WallItemsRepository.DEFAULT_BACKGROUND_PATH, true);
                WallItemsRepository.getInstance().setBackgroundPath(WallItemsRepository.DEFAULT_BACKGROUND_PATH);
            }catch (IOException e1){
                throw new RuntimeException("Fail!", e);
            }
        }

        originalHeight = backgroundSize.height();
        originalWidth = backgroundSize.width();

        // scaledHeight takes the screen height directly, while scaledWidth is truncated toward
        // zero.
        scaleFactor = (double) screenHeight / (double) originalHeight;
        scaledWidth = (int) ((double) originalWidth * scaleFactor);
        scaledHeight = screenHeight;

        DebugLogger.recalculatedScale(screenWidth, screenHeight, scaleFactor, scaledWidth, scaledHeight);
         //Reset all objects otherwise they get bloadted

        initOffScreenCanvas(true, true);
    }


    /**
     * Steps the zoom by 10% in when factor is above 1 and out otherwise, so a factor of exactly 1
     * zooms out; non-positive, NaN or above-10 factors do nothing. With a 1440-pixel image on a
     * 1080-pixel screen, zooming in from 0.75 gives 0.825, 0.9075, 0.99825 and then clamps to 1,
     * while zooming out from 0.825 would reach 0.7425, below fit, so it snaps back to 0.75.
     */
    public static synchronized void zoom(double factor) {
        if (!(factor > 0) || factor > 10) {
            return;
        }

        double zoomFactor = factor > 1 ? 1.1 : 0.9;

        if ((originalHeight * zoomFactor) * scaleFactor < screenHeight) {
            scaleFactor = ((double) screenHeight / (double) originalHeight);
        } else if (scaleFactor * zoomFactor > 1D) {
            scaleFactor = 1D;
        } else {
            scaleFactor *= zoomFactor;
        }

        // Both sizes are recomputed from the original image here, whereas setScaleToFitHeight
        // takes the height straight from the screen.
        scaledWidth = (int) ((double) originalWidth * scaleFactor);
        scaledHeight = (int) ((double) originalHeight * scaleFactor);
        // the scroll offsets stay inside the resized wall
        addXOffsetByPixels(0);
        addYOffsetByPixels(0);

        // The background is reloaded at the new size and every item is marked unpainted, so the
        // next frame rebakes them all.
        initOffScreenCanvas(true, false);
    }

    public static synchronized void setOffsetByDesktop(float xAmount) {
        // The offset is zero or negative, so the background moves left as xAmount grows. With a
        // step of 220, 5 desktops and xAmount 0.5, the offset is -(220*0.5*4) = -440.
        xPixelsOffset = -(desktopStepSize * xAmount * (noOfDesktops - 1));
    }

    /**
     * Add an X offset by pixels.
     *
     * @return LEFT_EDGE or RIGHT_EDGE when that edge is reached, -1 for normal operation
     */
    public static synchronized int addXOffsetByPixels(float pixels) {
        // A positive number of pixels moves the wall left. The offset is clamped at 0 on the left
        // and at the negative of how much the wall exceeds the display width on the right; a
        // 1620-pixel wall on a 1080-pixel display stops at -540 and reports RIGHT_EDGE.
        float tempOffset = xPixelsOffset - pixels;

        int result = -1;
        if (tempOffset >= 0) {
            xPixelsOffset = 0;
            result = LEFT_EDGE;
        } else if (tempOffset <= -(scaledWidth - widthAccordingToOrientation)) {
            xPixelsOffset = -(scaledWidth - widthAccordingToOrientation);
            result = RIGHT_EDGE;
        } else {
            xPixelsOffset = tempOffset;
        }
        return result;
    }


    /**
     * Add a Y offset by pixels.
     *
     * @return 0 for TOP edge reached, 1 for BOTTOM edge reached, -1 for normal operation
     */
    public static synchronized int addYOffsetByPixels(float pixels) {
        // Same clamping vertically, against how much the wall exceeds the display height; when the
        // wall is exactly as tall as the display, the offset stays at 0.
        float tempOffset = yPixelsOffset - pixels;
        int result = -1;
        if (tempOffset >= 0) {
            yPixelsOffset = 0;
            result = 0;
        } else if (tempOffset <= -(scaledHeight - heightAccordingToOrientation)) {
            yPixelsOffset = -(scaledHeight - heightAccordingToOrientation);
            result = 1;
        } else {
            yPixelsOffset = tempOffset;
        }
        return result;
    }

    /**
     * Mark all elements on the wall as not painted. That will cause it to
     * be repainted by the wallpaper painter.
     */
    public static synchronized void resetObjects(boolean markAllAsUnpainted) {
        // Marks every item unpainted and reloads the background from its file without the item
        // pass, which drops all baked pixels, so the next paintWall redraws the static items from
        // scratch.
        List<WallItem> allItems = WallItemsRepository.getInstance().getAllItems();

        for (WallItem item : allItems) {
            item.setPaintedOnTheWall(false, true);
        }

        initOffScreenCanvas(false, markAllAsUnpainted);
    }

    /**
     * Memory-dependent divisor for the stored background's resolution, set once in the static
     * block; 1 keeps full resolution.
     */
    private static double backgroundOptimizationScaleFactor;

    /**
     * Recycles the old background before decoding the new one, so both are not held at once. It
     * then decodes the configured background bounded to the wall size divided by the memory
     * factor, falls back to the default image, and throws if that fails too. With scaleItems set,
     * every item is marked unpainted so the new background gets them baked again.
     */
    public static synchronized void initOffScreenCanvas(boolean scaleItems, boolean forceScale) {
        if (scaledBackground != null) {
            scaledBackground.recycle();
            scaledBackground = null;
            WallApplication.gc();
        }

        try {
            scaledBackground = ImageUtil.loadBoundImage(WallItemsRepository.getInstance().getBackgroundPath(), true,
                    new Rect(0, 0,(int) (scaledWidth/backgroundOptimizationScaleFactor), (int) (scaledHeight/backgroundOptimizationScaleFactor)), new ImageLoadingContext(true));
        } catch (IOException e) {
            try {
                scaledBackground = ImageUtil.loadBoundImage(WallItemsRepository.DEFAULT_BACKGROUND_PATH, true,
                        new Rect(0, 0, (int) (scaledWidth/backgroundOptimizationScaleFactor), (int) (scaledHeight/backgroundOptimizationScaleFactor)), new ImageLoadingContext(true));
            } catch (IOException e2) {
                throw new RuntimeException("Failed to load image.");
            }
        }

        // A new canvas is needed because the old one draws into the recycled bitmap.
        offscreenCanvas = new Canvas(scaledBackground);

        if (scaleItems) {
            List<WallItem> items = WallItemsRepository.getInstance().getAllItems();
            for (WallItem item : items) {
                item.setPaintedOnTheWall(false, true);
            }
        }
    }


    /**
     * Renders the full wall into a new ARGB_8888 bitmap at 4 bytes per pixel, so a 1620x1080 wall
     * takes 6,998,400 bytes. It draws the baked background stretched to full size, then only the
     * items carrying transformers, so an item without transformers appears only if it was baked
     * into the background.
     */
    public static synchronized Bitmap createWallpaperBitmap() {
        Bitmap b = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        // the background may be kept at a reduced resolution: it is stretched to the full size
        c.drawBitmap(scaledBackground, null, new Rect(0, 0, scaledWidth, scaledHeight), null);

        List<WallItem> items = WallItemsRepository.getInstance().getAllItems();
        for (WallItem item : items) {
            if (item.getTransformers() != null && item.getTransformers().size() > 0) {
                item.draw(c);
            }
        }

        return b;
    }

    /**
     * Switching the sign on or off also restarts its rings at radii 10 and 5; the flag alone
     * decides whether paintWall draws the sign and animateWaitingSign grows it.
     */
    public static void setShowWaitingSign(boolean showWaitingSign) {
        WallPainter.showWaitingSign = showWaitingSign;
        initCounters();
    }
}
