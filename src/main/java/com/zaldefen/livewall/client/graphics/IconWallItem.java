/*
 * Shows an image, possibly animated, as a square item on a wall. Frames, delays and optional
 * per-frame crop data come from the MediaAdapter for imagePath. initImages keeps the originals and
 * derives copies scaled into a size-by-size square, mirrored when flipped. draw rebuilds these
 * copies when the size changes, centres the current frame and rotates it by angle.
 * takeAnimationStep advances that frame using the per-frame delays. Serialization round-trips
 * through ItemMap, and fromSerializedItem ends by calling init.
 */
package com.zaldefen.livewall.client.graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.formats.MediaAdapter;
import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;
import com.zaldefen.livewall.client.util.ImageLoadingContext;
import com.zaldefen.livewall.client.util.ImageUtil;
import com.zaldefen.livewall.client.util.MemoryInspector;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public class IconWallItem extends WallItem {

    /**
     * Maximum size of an animated item (in pixels, before scaling).
     */
    private static final int MAX_ANIMATION_SIZE = 180;
    // Used by translatedDistance to project a drag onto the diagonal.
    private double SQRT_2 = 1.4142135624;

    // Square at (x, y) with side size, rebuilt by resetBounds; used for hit tests and for the
    // rotation pivot in draw.
    protected Rect bounds;
    // The source image's reference rectangle fitted into the size-by-size square; its width and
    // height size the scaled frames and give the centring offsets in draw.
    protected Rect bitmapRectangle;
    // Index of the current frame, shared by scaledBitmaps, cropList and delaysList;
    // takeAnimationStep wraps it back to 0.
    protected int counter;

    // Per-frame crop data from the adapter, kept in step with the frames; stays null when the
    // adapter supplies none.
    private List<CroppedImageInfo> cropList;
    // Per-frame delays compared with elapsed milliseconds in takeAnimationStep; filled only when
    // the originals are (re)loaded.
    private List<Integer> delaysList = new ArrayList<Integer>();
    protected String imagePath;
    protected List<Bitmap> scaledBitmaps, originalBitmaps;

    // Milliseconds accumulated toward the current frame's delay; lastAnimationStepTime of 0 means
    // timing has not started.
    protected int slideTimer;
    protected long lastAnimationStepTime;

    private boolean isFlipped;

    private int iconId;

    private ImageLoadingContext imgctx;

    // Size the scaled frames were last checked against; draw compares it with getSize.
    private int lastSize;

    // Fitted dimensions at the last scaling, so initImages can skip rescaling when they are
    // unchanged.
    private int lastWidth;
    private int lastHeight;

    private Paint antiAliasedPaint;

    private boolean inited = false;

    // Loads nothing; used where fields are filled later, as by fromSerializedItem, which ends in
    // init.
    protected IconWallItem() {
        imgctx = new ImageLoadingContext(false);
        antiAliasedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        antiAliasedPaint.setFilterBitmap(true);
    }

    // With initialize false no bitmaps are loaded until init runs; createOriginalItem relies on
    // this.
    protected IconWallItem(long wallId, String uuid, Long persistId, boolean isFlipped, int iconId, int x, int y, int size, int color, String ownerId, boolean local, String imagePath, boolean exactSize, List<WallItemTransformer> transformers, boolean initialize, int angle) {
        super(wallId, uuid, persistId, x, y, size, color, ownerId, local, transformers);
        this.isFlipped = isFlipped;
        this.iconId = iconId;
        this.imagePath = imagePath;
        imgctx = new ImageLoadingContext(exactSize);
        this.angle = angle;
        antiAliasedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        antiAliasedPaint.setFilterBitmap(true);
        if (initialize) {
            init();
            if (isFlipped) {
                flipImage();
            }
        }
    }

    // New local item: no uuid, persist id or transformers, unflipped, angle 0, images loaded at
    // once.
    public IconWallItem(long wallId, int iconId, int x, int y, int size, int color, String ownerId, String imagePath) {
        super(wallId, null, null, x, y, size, color, ownerId, true, null);
        this.isFlipped = false;
        this.iconId = iconId;
        this.imagePath = imagePath;
        imgctx = new ImageLoadingContext(false);
        this.angle = 0;
        antiAliasedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        antiAliasedPaint.setFilterBitmap(true);
        init();
    }

    // Loads and scales the frames, then builds bounds from the current position and size.
    protected void init() {
        inited = true;
        initImages();
        resetBounds();
    }

    // Recycles every bitmap not yet recycled and empties the list, so initImages sees it as empty
    // and reloads; a null list is skipped, but the low-memory check still runs.
    private void forgetBitmaps(List<Bitmap> bitmaps) {
        if (bitmaps != null) {
            for (Bitmap bitmap : bitmaps) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

            }
            bitmaps.clear();
        }
        if (MemoryInspector.isRunningLowOnMemory()) {
            WallApplication.gc();
        }
    }

    public void recycleOriginalBitmaps() {
        forgetBitmaps(originalBitmaps);
    }

    public void recycleScaledBitmaps() {
        forgetBitmaps(scaledBitmaps);
    }

    // One frame or none counts as a static image.
    public boolean isAnimation() {
        return scaledBitmaps != null && scaledBitmaps.size() > 1;
    }

    public void setPaintedOnTheWall(boolean t, boolean ensureInitialised) {
        super.setPaintedOnTheWall(t, ensureInitialised);
    }

    public boolean isFlipped() {
        return isFlipped;
    }

    // Mirrors only on a real change, because each flipImage call mirrors the frames again.
    public void setFlipped(boolean flipped) {
        if (flipped != isFlipped()) {
            flipImage();
        }
        isFlipped = flipped;
    }

    // Replaces each scaled frame with a horizontally mirrored copy and mirrors its crop data to
    // match; scaledBitmaps must already exist, so init must have run.
    public void flipImage() {
        for (int i = 0; i < scaledBitmaps.size(); i++) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0f, 1.0f);
            Bitmap src = scaledBitmaps.get(i);
            Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            scaledBitmaps.set(i, dst);
            if (cropList != null) {
                cropList.get(i).flipHorizontally();
            }
        }
    }

    // Two stages: originals load only when the list is empty, and scaled frames are rebuilt only
    // when the fitted size changed or none exist. Newly built frames are then mirrored if the item
    // is flipped.
    private void initImages() {

        boolean reinited = false;
        if (originalBitmaps == null || originalBitmaps.size() == 0) {
            originalBitmaps = new ArrayList<Bitmap>();

            // With no path the originals stay empty and the method returns before bitmapRectangle
            // is set, so on a first call draw paints nothing.
            if (imagePath == null) {
                //nothing to load
                return;
            }

            MediaAdapter adapter = MediaAdapter.getInstance(imagePath);
            // A missing or null first frame counts as a failed load; it is logged and the
            // adapter's bitmap list is cleared before being copied.
            if (adapter.getBitmaps().size() == 0 || adapter.getBitmaps().get(0) == null) {
                adapter.getBitmaps().clear();
                Log.d("Ludus", "Failed to load image: " + imagePath);
            }
            originalBitmaps.addAll(adapter.getBitmaps());
            delaysList.addAll(adapter.getDelays());
            if (adapter.getCropRects() != null && adapter.getCropRects().size() > 0) {
                cropList = new ArrayList<CroppedImageInfo>();
                cropList.addAll(adapter.getCropRects());
            }
            reinited = true;
        }

        // The reference size is the first frame's uncropped size from its crop data, else the
        // first bitmap's size, else 0.
        int origW = cropList != null ? cropList.get(0).getOriginalWidth() : originalBitmaps.size() > 0 ?
                originalBitmaps.get(0).getWidth() : 0;
        int origH = cropList != null ? cropList.get(0).getOriginalHeight() : originalBitmaps.size() > 0 ?
                originalBitmaps.get(0).getHeight() : 0;

        bitmapRectangle = ImageUtil.fitRectIntoBounds(new Rect(0, 0, origW, origH),
                new Rect(0, 0, getSize(), getSize()));

        if (lastWidth != bitmapRectangle.width() || lastHeight != bitmapRectangle.height() ||
                scaledBitmaps == null || scaledBitmaps.size() == 0) {
            if (scaledBitmaps != null) {
                scaledBitmaps.clear();
            } else {
                scaledBitmaps = new ArrayList<Bitmap>(originalBitmaps.size());
            }
            for (int i = 0; i < originalBitmaps.size(); i++) {
                Bitmap largeBitmap = originalBitmaps.get(i);
                int scaledW = bitmapRectangle.width();
                int scaledH = bitmapRectangle.height();
                CroppedImageInfo cropRect = cropList != null ? cropList.get(i) : null;

                // The crop is scaled by the same ratios as the full image, e.g. bitmapRectangle 90
                // wide over an original width of 180 gives xratio 0.5, and the frame takes the
                // crop's scaled size.
                if (cropRect != null) {
                    //crop will fit bounds
                    double xratio = (double) bitmapRectangle.width() / cropRect.getOriginalWidth();
                    double yratio = (double) bitmapRectangle.height() / cropRect.getOriginalHeight();
                    cropRect.scale(xratio, yratio);
                    scaledW = cropRect.getScaledWidth();
                    scaledH = cropRect.getScaledHeight();

                }

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(largeBitmap, scaledW, scaledH, true);
                // The list may be a reused one that was just cleared, so both set and add are
                // covered.
                if (scaledBitmaps.size() > i) {
                    scaledBitmaps.set(i, resizedBitmap);
                } else {
                    scaledBitmaps.add(resizedBitmap);
                }
            }
            lastSize = getSize();
            reinited = true;
        }
        // Only frames built in this call are mirrored; frames kept from before are already
        // mirrored.
        if (isFlipped() && reinited) {
            flipImage();
        }

        lastHeight = bitmapRectangle.height();
        lastWidth = bitmapRectangle.width();
    }

    // Solves w² + h² = size² for the given side ratio; e.g. 64×64 gives factor 1, so size 100
    // yields (int) sqrt(10000 / 2) = 70 for both sides.
    private int[] getProportionalSides(int width, int height) {
        double factor1 = width / height;
        double factor2 = height / width;
        //width^2 + height^2 = size^2, with factor1 = width/height and factor2 = height/width
        int h1 = (int) Math.sqrt((getSize() * getSize()) / (factor1 * factor1 + 1));
        int w1 = (int) Math.sqrt((getSize() * getSize()) / (factor2 * factor2 + 1));
        return new int[]{w1, h1};
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isExactSize() {
        return imgctx.inExactSize;
    }

    // Rebuilds the square, then has the base class recompute its extended bounds.
    private void resetBounds() {
        bounds = new Rect(getX(), getY(), getX() + getSize(), getY() + getSize());
        recalculateExtendedBounds();
    }

    @Override
    public WallItem createOriginalItem() {
        // Divides by WallPainter.scaleFactor to undo display scaling, e.g. factor 2 turns x 300
        // and size 120 into 150 and 60; the copy is exact-size and loads no bitmaps.
        int originalX = (int)(getX() / WallPainter.scaleFactor);
        int originalY = (int)(getY() / WallPainter.scaleFactor);
        int originalSize = (int)(getSize() / WallPainter.scaleFactor);
        return new IconWallItem(getWallId(), getUUID(), getPersistId(), isFlipped, iconId, originalX, originalY, originalSize, getColor(), getOwnerId(), isLocal(), imagePath, true, getTransformers(), false, angle);
    }

    public void draw(Canvas canvas) {

        if (canvas != null) {

            // Rescales when the size changed since the last draw, or on the first draw when
            // lastSize is 0.
            if (lastSize != getSize() || lastSize == 0) {
                initImages();
            }
            lastSize = getSize();

            if (bitmapRectangle != null) {

                // Centres the fitted image in the square, e.g. size 100 with a 100×60 image gives
                // y offset (100 − 60) / 2 = 20.
                int wdiff = getSize() - bitmapRectangle.width();
                int hdiff = getSize() - bitmapRectangle.height();
                int x = getX() + wdiff / 2;
                int y = getY() + hdiff / 2;

                // Rotates about the item's centre, taken from the extended bounds' corner plus
                // half the bounds; save and restore limit the rotation to this item.
                if (angle != 0) {
                    canvas.save();
                    canvas.rotate(angle, getExtendedBounds().left + bounds.width() / 2, getExtendedBounds().top + bounds.height() / 2);
                }

                // After dispose the frame is recycled, so nothing is drawn.
                if (scaledBitmaps != null && scaledBitmaps.size() > counter && !scaledBitmaps.get(counter).isRecycled()) {
                    // Adds the crop's scaled offset so a cropped frame sits where it was inside
                    // the full image.
                    if (cropList != null) {
                        CroppedImageInfo cropRect = cropList.get(counter);
                        x += cropRect.getScaledX();
                        y += cropRect.getScaledY();
                    }
                    canvas.drawBitmap(scaledBitmaps.get(counter), x, y, antiAliasedPaint);
                }
                if (angle != 0) {
                    canvas.restore();
                }

            }
        }

    }


    private void recycleBitmaps() {
        recycleOriginalBitmaps();
        recycleScaledBitmaps();
    }

    // Adds the time since the last call; once it reaches the current frame's delay (50 ms if none
    // is listed), the frame advances one step and the timer resets. With a 100 ms delay and calls
    // every 40 ms, the frame changes on the third call. The first call counts 0 ms.
    public void takeAnimationStep() {
        if (isAnimation()) {
            long currentTime = System.currentTimeMillis();

            if (lastAnimationStepTime == 0) {
                lastAnimationStepTime = currentTime;
            }

            slideTimer += currentTime - lastAnimationStepTime;
            if (scaledBitmaps.size() > counter) {
                int i = delaysList.size() > counter ? delaysList.get(counter) : 50;
                if (slideTimer >= i) {
                    counter++;
                    slideTimer = 0;
                }
            }
            lastAnimationStepTime = System.currentTimeMillis();

            // Wraps past the last frame back to the first.
            counter = counter >= scaledBitmaps.size() ? 0 : counter;

        }

    }

    @Override
    public ItemMap getSerializedItem() {
        // Adds iconId as a string, plus imagePath, isFlipped and angle, to the base fields and
        // tags the map with the icon type.
        ItemMap params = super.getSerializedItem();
        params.setType(ItemType.IconWallItem);
        params.put("iconId", iconId + "");
        params.put("imagePath", imagePath);
        params.put("isFlipped", isFlipped);
        params.put("angle", angle);
        return params;
    }

    // Missing x or y throws IllegalArgumentException. iconId and imagePath are required only when
    // the map's type is IconWallItem. A non-numeric iconId makes Integer.valueOf throw
    // NumberFormatException. Images load at the end from the possibly replaced path.
    public void fromSerializedItem(ItemMap map) {
        super.fromSerializedItem(map);

        Object val;// get mandatory params

        if (map.get("x") == null) {
            throw new IllegalArgumentException("x == null");
        }
        if (map.get("y") == null) {
            throw new IllegalArgumentException("y == null");
        }

        boolean isIcon = ItemType.IconWallItem == map.getType();
        val = map.get("iconId");
        if (isIcon && (val == null || String.valueOf(val).trim().length() == 0)) {
            throw new IllegalArgumentException("iconId == null");
        }
        if (val != null) {
            iconId = Integer.valueOf(String.valueOf(val));
        }
        val = map.get("imagePath");
        if (isIcon && val == null) {
            throw new IllegalArgumentException("imagePath == null");
        }
        if (val != null) {
            this.imagePath = String.valueOf(val);
            // Outside photos the path must name a packaged asset: .apng paths are checked by
            // listing, where an empty listing is missing, others by opening. Any failure swaps in
            // a placeholder image.
            if (!(this instanceof PhotoWallItem)) {
                try {
                    AssetManager assetManager = WallApplication.getAppContext().getAssets();
                    if (imagePath.endsWith(".apng")) {
                        if (assetManager.list(imagePath).length == 0) {
                            throw new IOException(imagePath);
                        }
                    } else {
                        InputStream is = assetManager.open(imagePath);
                        is.close();
                    }
                } catch (Throwable e) {
                    imagePath = "images/system/outdated-version.png";
                }
            }
        }
        val = map.get("isFlipped");
        if (val != null) {
            // Only the text "true", in any letter case, gives true.
            this.isFlipped = Boolean.valueOf(String.valueOf(val));
        }

        //initialize
        init();
    }


    // Multiplies position and size, truncating, e.g. factor 0.5 turns x 101 into 50; the new item
    // loads its own images.
    public IconWallItem rescale(float factor) {
        return new IconWallItem(getWallId(), getUUID(), getPersistId(), isFlipped, iconId,
                (int) (getX() * factor), (int) (getY() *
                factor), (int) (getSize() * factor), getColor(), getOwnerId(), isLocal(), imagePath,
                imgctx.inExactSize, getTransformers(), true, angle);
    }

    // Returns a new item offset by (x, y), leaving this one unchanged.
    public WallItem move(float x, float y) {
        return new IconWallItem(getWallId(), getUUID(), getPersistId(), isFlipped, iconId, (int) (getX() + x), (int) (getY() +
                y), getSize(), getColor(), getOwnerId(), isLocal(), imagePath, imgctx.inExactSize, getTransformers(), true, angle);
    }

    @Override
    public void resizeAndMoveItem(int dx, int dy) {
        // Dragging up-left grows the item and down-right shrinks it; the size never drops below
        // 14. moveItem then rebuilds bounds.
        setSize(getSize() + translatedDistance(dx, dy));
        if (getSize() < 14) {
            setSize(14);
        }
        moveItem(dx, dy);
    }

    @Override
    public void resizeItem(int size) {
        // Clamped to a minimum of 14 before bounds are rebuilt.
        setSize(size);
        if (getSize() < 14) {
            setSize(14);
        }
        resetBounds();
    }

    public int getMaxSize() {
        // Animations are capped at MAX_ANIMATION_SIZE scaled for display, e.g. 180 × 1.5 = 270;
        // single images use the base limit.
        return originalBitmaps != null && originalBitmaps.size() > 1 ?
                (int) ((double) MAX_ANIMATION_SIZE * WallPainter.scaleFactor) : super.getMaxSize();

    }

    private int translatedDistance(int dx, int dy) {
        // Negated projection onto the diagonal: dx = dy = −10 gives l = −14.14, so the result is
        // 14.
        double l = (dx + dy) / SQRT_2;
        return -(int) l;
    }

    public void moveItem(int dx, int dy) {
        setX(getX() + dx);
        setY(getY() + dy);
        resetBounds();
    }

    @Override
    public WallItem makeCopy() {
        // The copy keeps the same identity fields and loads its own bitmaps from the same path.
        return new IconWallItem(getWallId(), getUUID(), getPersistId(), isFlipped, iconId, getX(), getY(),
                getSize(), getColor(), getOwnerId(), isLocal(), imagePath, imgctx.inExactSize, getTransformers(), true, angle);
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public int locateSelectionState(int x, int y) {
        // A point inside the bounds square selects the item for moving; any other point, or null
        // bounds, gives NOT_SELECTED.
        return getBounds() != null && getBounds().contains(x, y) ? SELECTED_FOR_MOVE : NOT_SELECTED;
    }

    @Override
    public void dispose() {
        recycleBitmaps();
    }

    // Writes the adapter's first frame as JPEG at quality 90; the stream is flushed and closed
    // even if compress throws, then that bitmap is recycled.
    public void saveToFile(File file) throws IOException {
        MediaAdapter adapter = MediaAdapter.getInstance(imagePath);
        Bitmap originalBitmap = adapter.getBitmaps().get(0);
        FileOutputStream out = new FileOutputStream(file);
        try {
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.flush();
            out.close();
        }
        originalBitmap.recycle();
    }


    public String getMimeType() {
        return "image/jpeg";
    }

    @Override
    public boolean equals(Object o) {
        // Beyond base equality, only iconId and imagePath are compared; hashCode uses the same
        // fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IconWallItem that = (IconWallItem) o;

        if (iconId != that.iconId) return false;
        if (imagePath != null ? !imagePath.equals(that.imagePath) : that.imagePath != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + iconId;
        result = 31 * result + (imagePath != null ? imagePath.hashCode() : 0);
        return result;
    }
}
