/*
 * Draws an editing overlay around a decorated wall item: a translucent backdrop, an optional
 * darker fill while moving, and four corner buttons, with the item itself drawn last on top. The
 * icons on the left change with the overflow-menu and animation flags. The selection state set by
 * callers decides which button gets a pressed halo. locateSelectionState maps a touch point to the
 * matching corner state and otherwise defers to the base decorator. Both drawing and hit-testing
 * rely on the extended bounds of the base class.
 */
package com.zaldefen.livewall.client.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.WallApplication;

public class FloatingWallItemDecorator extends WallItemDecorator {
    /**
     * The icon bitmaps are static, so every decorator shares one decoded copy. They are loaded
     * once by the static initializer, which needs the application context to already exist.
     */
    private static Bitmap speedBitmap;
    private static Bitmap resizeBitmap;
    private static Bitmap doneBitmap;
    private static Bitmap deleteBitmap;
    private static Bitmap animationBitmap;
    private static Bitmap animationBitmap_w;
    private static Bitmap overflowBitmap;
    private static Bitmap rotateBitmap;
    private static Bitmap flipBitmap;
    private Paint backgroundPaint;
    private Paint circlePaint;
    private Paint borderPaint;
    /**
     * This is compared against the SELECTED_FOR_* constants to choose which button is drawn as
     * pressed.
     */
    private int selectionState;
    private int iconSize;
    private int buttonRadius;
    /**
     * When true, the left-hand icons become speed setting (top-left) and a highlighted animation
     * icon (bottom-left) instead of flip and a plain animation icon.
     */
    private boolean checkedForAnimation;
    /**
     * When true, the left-hand icons become flip and rotate, whatever the animation flag is.
     */
    private boolean isInOverflowMenu;


    static {
        initBitmaps();
    }


    public FloatingWallItemDecorator(WallItem decoratedWallItem) {
        super(decoratedWallItem);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));


    }

    /**
     * It is public, so the shared bitmaps can be decoded again. Each call replaces all of them
     * from resources, and the flip icon comes from the size drawable.
     */
    public static void initBitmaps() {
        speedBitmap = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), R.drawable.speedometer);

        resizeBitmap = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), R.drawable.resize);

        doneBitmap = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), R.drawable.done);

        deleteBitmap = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), R.drawable.delete);

        animationBitmap = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), R.drawable.movie);

        animationBitmap_w = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), R.drawable.movie_w);

        overflowBitmap = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), R.drawable.menu_overflow);

        flipBitmap = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), R.drawable.size);

        rotateBitmap = BitmapFactory.decodeResource(WallApplication.getAppContext().getResources(), R.drawable.rotate);
    }

    @Override
    public void draw(Canvas canvas) {


        // Sizes are computed once, on the first draw, from the resize icon. For example, a 40 px
        // icon gives iconSize 50 and buttonRadius sqrt(2500 / 2) = sqrt(1250), about 35.
        if (iconSize == 0) {
            iconSize = resizeBitmap.getWidth() + 10;
            buttonRadius = (int) Math.sqrt(iconSize * iconSize / 2);
        }

        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(100);


        // Bounds are recalculated only when they already exist. The second check guards all the
        // drawing below, in case they are null before or after the recalculation.
        if (getExtendedBounds() != null) {

            recalculateExtendedBounds();

        }
        if (getExtendedBounds() != null) {


            // The backdrop extends half an icon past each side, so the button centers fall on the
            // corners of this rectangle.
            Rect outerbounds = new Rect(getExtendedBounds().left - iconSize / 2, getExtendedBounds().top - iconSize / 2, getExtendedBounds().right + iconSize / 2, getExtendedBounds().bottom + iconSize / 2);


            canvas.drawRect(outerbounds, backgroundPaint);


            // Selecting for move adds a second translucent layer over the inner bounds, darkening
            // the item area itself.
            if (selectionState == SELECTED_FOR_MOVE) {
                backgroundPaint.setColor(Color.BLACK);
                backgroundPaint.setAlpha(100);

                Rect innerbounds = new Rect(getExtendedBounds().left, getExtendedBounds().top, getExtendedBounds().right, getExtendedBounds().bottom);

                canvas.drawRect(innerbounds, backgroundPaint);
            }

            // The overflow menu shows flip on the top-left and rotate on the bottom-left, and
            // neither of them has the checked fill.
            if (isInOverflowMenu) {
                drawIcon(getExtendedBounds().left - iconSize / 2, getExtendedBounds().top - iconSize / 2, buttonRadius, flipBitmap, canvas, selectionState == SELECTED_FOR_FLIP, false);
                drawIcon(getExtendedBounds().left - iconSize / 2, getExtendedBounds().bottom + iconSize / 2, buttonRadius, rotateBitmap, canvas, selectionState == SELECTED_FOR_ROTATE, false);
            } else {
                if (checkedForAnimation) {
                    drawIcon(getExtendedBounds().left - iconSize / 2, getExtendedBounds().top - iconSize / 2, buttonRadius, speedBitmap, canvas, selectionState == SELECTED_FOR_SPEED_SETTING, false);
                    drawIcon(getExtendedBounds().left - iconSize / 2, getExtendedBounds().bottom + iconSize / 2, buttonRadius, animationBitmap_w, canvas, false, true);
                } else {
                    drawIcon(getExtendedBounds().left - iconSize / 2, getExtendedBounds().top - iconSize / 2, buttonRadius, flipBitmap, canvas, selectionState == SELECTED_FOR_FLIP, false);
                    drawIcon(getExtendedBounds().left - iconSize / 2, getExtendedBounds().bottom + iconSize / 2, buttonRadius, animationBitmap, canvas, false, false);
                }


            }

            // The right side always shows pin on the top and cancel on the bottom, whatever the
            // overflow and animation flags are.
            drawIcon(getExtendedBounds().right + iconSize / 2, getExtendedBounds().top - iconSize / 2, buttonRadius, doneBitmap, canvas, selectionState == SELECTED_FOR_PIN, false);
            drawIcon(getExtendedBounds().right + iconSize / 2, getExtendedBounds().bottom + iconSize / 2, buttonRadius, deleteBitmap, canvas, selectionState == SELECTED_FOR_CANCEL, false);


            // The decorated item is drawn after the overlay, so it sits above the translucent
            // layers. Nothing at all is drawn when there are no extended bounds.
            super.draw(canvas);
        }
    }

    private void drawIcon(int x, int y, int radius, Bitmap iconBitmap, Canvas canvas, boolean pressed, boolean checked) {
        // The pressed halo is 15 px wider than the button and is drawn first, so the button covers
        // its center. Alpha is reset to full afterwards, so later fills stay opaque.
        if (pressed) {
            circlePaint.setAlpha(100);
            canvas.drawCircle(x, y, radius + 15, circlePaint);
            circlePaint.setAlpha(255);
        }

        if (checked) {
            circlePaint.setColor(WallApplication.getAppContext().getResources().getColor(R.color.gray_dark));
        } else {
            circlePaint.setColor(WallApplication.getAppContext().getResources().getColor(R.color.white_dark));
        }

        // Half the bitmap width offsets both axes, which centers a square icon on (x, y).
        int diff = iconBitmap.getWidth() / 2;
        canvas.drawCircle(x, y, radius, circlePaint);
        canvas.drawBitmap(iconBitmap, x - diff, y - diff, null);
    }


    /**
     * The states match the highlights in draw: top-left gives flip or speed setting, top-right
     * pin, bottom-left rotate or animation, bottom-right cancel. The hit radius is iconSize, which
     * is larger than the drawn radius. This needs non-null extended bounds.
     */
    @Override
    public int locateSelectionState(int x, int y) {
        if (isInsideCircle(x, y, (getExtendedBounds().left - buttonRadius), getExtendedBounds().top - buttonRadius, iconSize)) {
            // Outside the overflow menu, the animation flag chooses speed setting over flip.
            return isInOverflowMenu ? SELECTED_FOR_FLIP : isCheckedForAnimation() ? SELECTED_FOR_SPEED_SETTING : SELECTED_FOR_FLIP;
        } else if (isInsideCircle(x, y, (getExtendedBounds().right + buttonRadius), getExtendedBounds().top - buttonRadius, iconSize)) {
            return SELECTED_FOR_PIN;
        } else if (isInsideCircle(x, y, (getExtendedBounds().left - buttonRadius), (getExtendedBounds().bottom + buttonRadius), iconSize)) {
            return isInOverflowMenu ? SELECTED_FOR_ROTATE : SELECTED_FOR_ANIMATION;
        } else if (isInsideCircle(x, y, (getExtendedBounds().right + buttonRadius), (getExtendedBounds().bottom + buttonRadius), iconSize)) {
            return SELECTED_FOR_CANCEL;
        } else {
            // A touch outside all four corner circles is resolved by the base decorator.
            return super.locateSelectionState(x, y);
        }
    }

    public void setSelectionState(int selectionState) {
        this.selectionState = selectionState;
    }

    public int getSelectionState() {
        return selectionState;
    }

    public boolean isCheckedForAnimation() {
        return checkedForAnimation;
    }

    public void setCheckedForAnimation(boolean b) {
        this.checkedForAnimation = b;
    }

    public boolean isInOverflowMenu() {
        return isInOverflowMenu;
    }

    public void setInOverflowMenu(boolean b) {
        this.isInOverflowMenu = b;
    }

    /**
     * Squared distances are compared, which avoids a square root, and the boundary counts as
     * outside. For example, with radius 50, dx 30 and dy 40 give 2500, which is not below 2500.
     */
    private boolean isInsideCircle(int x, int y, int cx, int cy, int radius) {
        int dx = cx - x;
        int dy = cy - y;
        int distance = dx * dx + dy * dy;
        return distance < radius * radius;
    }
}
