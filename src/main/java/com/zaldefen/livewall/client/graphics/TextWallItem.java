/*
 * Draws multi-line text in an asset font, optionally on a filled bubble and with the owner id as a
 * small boxed signature below it. init() loads the fonts, builds every Paint and then measures the
 * text. setSize, moveItem, resizeItem and setTextFontPath all end by recomputing bounds, so hit
 * testing and drawing follow the new geometry. Copies, rescales and moves are new instances made
 * through the full constructor, which calls init() again, and fromSerializedItem also finishes
 * with init().
 */
package com.zaldefen.livewall.client.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemType;

import java.util.List;

public class TextWallItem extends WallItem {

    protected String text;
    protected Paint borderPaint;
    protected Paint smallPrintBackgroundPaint;
    protected Paint smallPrintPaint;
    protected Paint framePaint;
    /**
     * Signature text size in pixels, also used as the signature's baseline offset below the
     * extended bounds.
     */
    protected int smallTextSize = 14;
    /**
     * Text rectangle in wall coordinates, rebuilt by resetBounds; getBounds and hit testing use
     * it.
     */
    protected Rect bounds;

    private Typeface signatureFont;
    private Typeface textFont;
    private String textFontPath;
    private boolean showBubble;
    private boolean showSignature;
    private int bubbleColor;

    protected TextWallItem() {
    }

    /**
     * Fields are set before init(), because init reads textFontPath, bubbleColor and text.
     */
    protected TextWallItem(long wallId,
                           String uuid,
                           Long persistId,
                           String text,
                           int x,
                           int y,
                           int size,
                           int color,
                           String ownerId,
                           boolean local,
                           String textFontPath,
                           List<WallItemTransformer> transformers,
                           int bubbleColor,
                           boolean showBubble,
                           boolean showSignature,
                           int angle) {
        super(wallId, uuid, persistId, x, y, size, color, ownerId, local, transformers);
        this.text = text;
        this.textFontPath = textFontPath;
        this.showSignature = showSignature;
        this.showBubble = showBubble;
        this.bubbleColor = bubbleColor;
        this.angle = angle;
        init();
    }

    public TextWallItem(long wallId, String text, int x, int y, int size, int color, String ownerId, String textFontPath, List<WallItemTransformer> transformers, int bubbleColor, boolean showBubble, boolean showSignature) {
        this(wallId, null, null, text, x, y, size, color, ownerId, true, textFontPath, transformers, bubbleColor, showBubble, showSignature, 0);
    }

    /**
     * Builds an item with wallId -1.
     */
    protected TextWallItem(String text, int x, int y, int size, int color, String ownerId, String textFontPath, List<WallItemTransformer> transformers, int bubbleColor, boolean showBubble, boolean showSignature) {
        this(-1, null, null, text, x, y, size, color, ownerId, true, textFontPath, transformers, bubbleColor, showBubble, showSignature, 0);
    }

    protected void init() {
        // The signature always uses Gondola. The text font falls back to Gondola when the path is
        // null or loading it throws.
        signatureFont = Typeface.createFromAsset(WallApplication.getAppContext().getResources().getAssets(), "fonts/Gondola.ttf");
        if (textFontPath != null) {
            try {
                textFont = Typeface.createFromAsset(WallApplication.getAppContext().getResources().getAssets(), textFontPath);
            } catch (Exception e) {
                textFont = Typeface.createFromAsset(WallApplication.getAppContext().getResources().getAssets(), "fonts/Gondola.ttf");
            }
        }
        if (textFont == null) {
            textFont = Typeface.createFromAsset(WallApplication.getAppContext().getResources().getAssets(), "fonts/Gondola.ttf");
        }

        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);
        borderPaint.setAntiAlias(true);
        // Dashed stroke, 3 px on and 3 px off, for the border of the signature box.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{3, 3}, 0));

        smallPrintPaint = new Paint();
        smallPrintPaint.setTextSize(smallTextSize);
        smallPrintPaint.setAntiAlias(true);
        smallPrintPaint.setColor(Color.BLACK);
        smallPrintPaint.setTypeface(signatureFont);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(bubbleColor);

        smallPrintBackgroundPaint = new Paint();
        smallPrintBackgroundPaint.setColor(Color.WHITE);
        smallPrintBackgroundPaint.setStyle(Paint.Style.FILL);

        setPaint(new Paint());
        getPaint().setTypeface(textFont);
        getPaint().setAntiAlias(true);
        getPaint().setColor(getColor());

        // The text size in pixels equals the item size.
        getPaint().setTextSize(getSize());

        // Runs last, because measuring needs the text paint and its font.
        resetBounds();
    }

    @Override
    public TextWallItem createOriginalItem() {
        // Same unscaling as the other items: coordinates and size are divided by scaleFactor and
        // truncated.
        int originalX = (int) (getX() / WallPainter.scaleFactor);
        int originalY = (int) (getY() / WallPainter.scaleFactor);
        int originalSize = (int) (getSize() / WallPainter.scaleFactor);
        return new TextWallItem(getWallId(), getUUID(), getPersistId(), text, originalX, originalY, originalSize, getColor(), getOwnerId(), isLocal(), textFontPath, getTransformers(), bubbleColor, showBubble, showSignature, angle);
    }

    public void setTextFontPath(String textFontPath) {
        this.textFontPath = textFontPath;
        // Unlike init(), this has no fallback: an exception from loading the font reaches the
        // caller.
        this.textFont = Typeface.createFromAsset(WallApplication.getAppContext().getResources().getAssets(), textFontPath);
        getPaint().setTypeface(textFont);
        resetBounds();
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        // The bubble paint is updated at once; without this it would keep the old colour until
        // init() runs again.
        framePaint.setColor(bubbleColor);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Keeps the text paint's colour in step with the stored colour.
        getPaint().setColor(color);
    }

    @Override
    public ItemMap getSerializedItem() {
        ItemMap params = super.getSerializedItem();
        params.setType(ItemType.TextWallItem);
        // Concatenation writes the string "null" if text is null.
        params.put("text", "" + text);
        params.put("textFontPath", textFontPath);
        params.put("showBubble", showBubble);
        params.put("showSignature", showSignature);
        params.put("bubbleColor", bubbleColor);
        return params;
    }

    @Override
    public void fromSerializedItem(ItemMap map) {
        super.fromSerializedItem(map);
        Object val = map.get("text");
        if (val == null) {
            throw new IllegalArgumentException("text == null");
        }
        text = String.valueOf(val);

        val = map.get("textFontPath");
        // A null path is kept: init() then uses the default font.
        textFontPath = val != null ? String.valueOf(val) : null;

        val = map.get("showBubble");
        if (val == null) {
            throw new IllegalArgumentException("showBubble == null");
        }
        // Any value whose text is not "true" (case ignored) reads as false.
        showBubble = Boolean.valueOf(String.valueOf(val));

        val = map.get("showSignature");
        if (val == null) {
            throw new IllegalArgumentException("showSignature == null");
        }
        showSignature = Boolean.valueOf(String.valueOf(val));

        val = map.get("bubbleColor");
        if (val == null) {
            throw new IllegalArgumentException("bubbleColor == null");
        }
        // A non-integer value throws NumberFormatException.
        bubbleColor = Integer.parseInt(String.valueOf(val));

        // Rebuilds fonts, paints and bounds from the loaded fields.
        init();
    }

    public String getText() {
        return text;
    }

    private void resetBounds() {
        bounds = new Rect();
        getPaint().getTextBounds(text, 0, text.length(), bounds);

        String[] linesOfText = text.split("\\n");
        int height = 0;
        int width = 0;
        for (String line : linesOfText) {
            Rect lineBounds = new Rect();
            getPaint().getTextBounds(line, 0, line.length(), lineBounds);
            height += lineBounds.height();
            width = Math.max(width, lineBounds.width());
        }
        bounds = new Rect(bounds.left + getX(), bounds.top + getY(), bounds.left + width + getX(), bounds.top + height + getY());

        recalculateExtendedBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        // Rotates about the extended bounds' corner plus half the text size. Drawing order puts
        // the text over the bubble and the signature last, and restore keeps the rotation local.
        canvas.save();
        if (angle != 0) {
            canvas.rotate(angle, getExtendedBounds().left + bounds.width() / 2, getExtendedBounds().top + bounds.height() / 2);
        }
        if (showBubble) {
            drawBubble(canvas);
        }
        drawText(canvas);
        if (showSignature) {
            drawSignature(canvas);
        }
        canvas.restore();

    }

    private void drawText(Canvas canvas) {
        String[] linesOfText = text.split("\\n"); // one drawText call per line
        // The first baseline is getY(). Each later line moves down by the previous line's measured
        // height (bottom minus top), so a line with top -20 and bottom 5 puts the next baseline 25
        // px lower.
        int distance = getY();
        for (String line : linesOfText) {
            Rect textBounds = new Rect();
            getPaint().getTextBounds(line, 0, line.length(), textBounds);
            canvas.drawText(line, getX(), distance, getPaint());
            distance -= textBounds.top;
            distance += textBounds.bottom;
        }
    }

    private void drawBubble(Canvas canvas) {
        // The bubble reaches 5 px beyond the extended bounds on every side.
        Rect frame = new Rect(
                getExtendedBounds().left - 5,
                getExtendedBounds().top - 5,
                getExtendedBounds().right + 5,
                getExtendedBounds().bottom + 5
        );
        canvas.drawRect(frame, framePaint);
    }

    private void drawSignature(Canvas canvas) {
        // A local rectangle that shadows the field, used for the owner id's size only.
        Rect bounds = new Rect();
        smallPrintPaint.getTextBounds(getOwnerId(), 0, getOwnerId().length(), bounds);

        // A white box 8 px wider and 4 px taller than the owner id, hanging below the extended
        // bounds' bottom-left corner. It is filled first, then outlined with the dashed border.
        canvas.drawRect(getExtendedBounds().left, getExtendedBounds().bottom,
                getExtendedBounds().left + bounds.width() + 8,
                getExtendedBounds().bottom + bounds.height() + 4, smallPrintBackgroundPaint);
        canvas.drawRect(getExtendedBounds().left, getExtendedBounds().bottom,
                getExtendedBounds().left + bounds.width() + 8,
                getExtendedBounds().bottom + bounds.height() + 4, borderPaint);
        canvas.drawText(getOwnerId(), getExtendedBounds().left + 2, getExtendedBounds().bottom + smallTextSize, smallPrintPaint);
    }

    @Override
    public TextWallItem rescale(float factor) {
        return new TextWallItem(getWallId(), getUUID(), getPersistId(), text, (int) (getX() * factor), (int) (getY() * factor), (int) (getSize() * factor), getColor(), getOwnerId(), isLocal(), textFontPath, getTransformers(), bubbleColor, showBubble, showSignature, angle);
    }

    @Override
    public TextWallItem move(float x, float y) {
        return new TextWallItem(getWallId(), getUUID(), getPersistId(), text, (int) (getX() + x), (int) (getY() + y), getSize(), getColor(), getOwnerId(), isLocal(), textFontPath, getTransformers(), bubbleColor, showBubble, showSignature, angle);
    }

    @Override
    public void resizeAndMoveItem(int dx, int dy) {
        // Each setSize call changes the size by 1 and recomputes bounds, so each step shrinks by 2
        // for a positive drag and grows by 2 for a negative one. The floor is 8: size 9 with dx 3
        // goes to 7, then to 8.
        if (dx > 0 || dy > 0) {
            setSize(getSize() - 1);
            setSize(getSize() - 1);
        } else if (dx < 0 || dy < 0) {
            setSize(getSize() + 1);
            setSize(getSize() + 1);
        }
        if (getSize() < 8) {
            setSize(8);
        }
        getPaint().setTextSize(getSize());
        moveItem(dx, dy);
    }

    @Override
    public void resizeItem(int size) {
        // Explicit resizes have a higher floor than dragging: anything below 14 becomes 14.
        setSize(size);
        if (getSize() < 14) {
            setSize(14);
        }
        resetBounds();
    }

    @Override
    public void setSize(int size) {
        // Every resize goes through here, so the paint's text size and the bounds follow the new
        // size.
        super.setSize(size);
        getPaint().setTextSize(getSize());
        resetBounds();
    }

    @Override
    public void moveItem(int dx, int dy) {
        // Bounds are rebuilt after the position changes, because they hold absolute coordinates.
        setX(getX() + dx);
        setY(getY() + dy);
        resetBounds();
    }

    @Override
    public TextWallItem makeCopy() {
        return new TextWallItem(getWallId(), getUUID(), getPersistId(), text, getX(), getY(), getSize(), getColor(), getOwnerId(), isLocal(), textFontPath, getTransformers(), bubbleColor, showBubble, showSignature, angle);
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    /**
     * Only SELECTED_FOR_MOVE or NOT_SELECTED are ever returned.
     */
    @Override
    public int locateSelectionState(int x, int y) {
        // Hit testing uses the unrotated text bounds.
        return getBounds().contains(x, y) ? SELECTED_FOR_MOVE : NOT_SELECTED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a subclass instance never equals a TextWallItem.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TextWallItem that = (TextWallItem) o;

        // After the parent's check, compares bubble colour, both flags, the text and the font
        // path; null text or path equals only null.
        return bubbleColor == that.bubbleColor
                && showBubble == that.showBubble
                && showSignature == that.showSignature
                && !(text != null ? !text.equals(that.text) : that.text != null)
                && !(textFontPath != null ? !textFontPath.equals(that.textFontPath) : that.textFontPath != null);
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal items hash alike.
        int result = super.hashCode();
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (showBubble ? 1 : 0);
        result = 31 * result + (showSignature ? 1 : 0);
        result = 31 * result + bubbleColor;
        result = 31 * result + (textFontPath != null ? textFontPath.hashCode() : 0);
        return result;
    }

}
