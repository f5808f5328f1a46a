/*
 * Shows a photo bitmap on the wall inside a three-layer gradient frame, and links the item to
 * image storage through a photo id. Every public constructor runs through the protected one, which
 * hands the geometry and image path to IconWallItem and builds the frame paints only when
 * initialize is true. Otherwise init() builds them later. createOriginalItem, makeCopy, rescale
 * and move each return a new instance instead of changing this one. The two updaters find the
 * stored copy by UUID in WallItemsRepository and write the new id or path into both that copy and
 * this instance.
 */
package com.zaldefen.livewall.client.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;
import com.zaldefen.livewall.client.storage.FileStore;
import com.zaldefen.livewall.client.storage.StorageItem;
import com.zaldefen.livewall.client.util.ImageUtil;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.common.ItemType;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoWallItem extends IconWallItem implements StorageItem {
    /**
     * Null until storage assigns an id: requiresStorage stays true and getSerializedItem leaves
     * the "photoId" key out while it is null.
     */
    private String photoId;

    /**
     * Filled rectangles drawn 7, 6 and 1 px beyond the photo edge, in that order, so each covers
     * the middle of the one before: the result is a 1 px dark outer band, a 5 px light band and a
     * 1 px inner band.
     */
    private Paint borderPaint;
    private Paint innerBorderPaint;
    private Paint outerBorderPaint;

    protected PhotoWallItem() {
    }

    /**
     * Convenience form: not exact size and no transformers.
     */
    public PhotoWallItem(long wallId, int x, int y, int size, String ownerId, String imagePath) {
        this(wallId, x, y, size, ownerId, imagePath, false, null);
    }

    /**
     * New local item: no UUID, persist id or photo id, unflipped, initialized, angle 0.
     */
    public PhotoWallItem(long wallId, int x, int y, int size, String ownerId, String imagePath, boolean exactSize, List<WallItemTransformer> transformers) {
        this(wallId, null, null, false, x, y, size, ownerId, true, null, imagePath, exactSize, transformers, true, 0);
    }

    protected PhotoWallItem(long wallId,
                            String uuid,
                            Long persistId,
                            boolean flipped,
                            int x,
                            int y,
                            int size,
                            String ownerId,
                            boolean local,
                            String photoId,
                            String imagePath,
                            boolean exactSize,
                            List<WallItemTransformer> transformers,
                            boolean initialize,
                            int angle) {

        // With initialize false the paints stay null until init() runs.
        super(wallId, uuid, persistId, flipped, -1, x, y, size, 0, ownerId, local, imagePath, exactSize, transformers, initialize, angle);
        this.photoId = photoId;
        if (initialize) {
            initPaints();
        }
    }

    /**
     * Only the base colours are set here; draw() replaces each paint's shader on every call.
     */
    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setColor(Color.rgb(238, 238, 238));
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);

        innerBorderPaint = new Paint();
        innerBorderPaint.setColor(Color.WHITE);
        innerBorderPaint.setStyle(Paint.Style.FILL);
        innerBorderPaint.setAntiAlias(true);

        outerBorderPaint = new Paint();
        outerBorderPaint.setColor(Color.DKGRAY);
        outerBorderPaint.setStyle(Paint.Style.FILL);
        outerBorderPaint.setAntiAlias(true);
    }

    @Override
    protected void init() {
        super.init();
        initPaints();
    }

    @Override
    public WallItem createOriginalItem() {
        // Maps screen coordinates back to unscaled wall coordinates, truncating toward zero. For
        // example, scaleFactor 2 and x 301 give 150. The copy is forced to exact size and built
        // with initialize false, so it has no paints.
        int originalX = (int) (getX() / WallPainter.scaleFactor);
        int originalY = (int) (getY() / WallPainter.scaleFactor);
        int originalSize = (int) (getSize() / WallPainter.scaleFactor);
        return new PhotoWallItem(getWallId(), getUUID(), getPersistId(), isFlipped(), originalX, originalY, originalSize, getOwnerId(), isLocal(), getPhotoId(), getImagePath(), true, getTransformers(), false, angle);
    }

    @Override
    public ItemMap getSerializedItem() {
        // Starts from the icon map, retypes it as a photo, adds photoId only when known, and drops
        // any iconId and color entries.
        ItemMap params = super.getSerializedItem();
        params.setType(ItemType.PhotoWallItem);
        if (photoId != null) {
            params.put("photoId", photoId);
        }
        params.remove("iconId");
        params.remove("color");
        return params;
    }

    @Override
    public WallItem makeCopy() {
        // Same state as this item, but initialized again, so the copy gets its own paints.
        return new PhotoWallItem(getWallId(), getUUID(), getPersistId(), isFlipped(), getX(), getY(), getSize(), getOwnerId(), isLocal(), getPhotoId(), getImagePath(), isExactSize(), getTransformers(), true, angle);
    }

    @Override
    public PhotoWallItem rescale(float factor) {
        // Position and size are multiplied, then truncated: factor 0.5 turns x 101 into 50 and
        // size 75 into 37.
        return new PhotoWallItem(getWallId(), getUUID(), getPersistId(), isFlipped(), (int) (getX() * factor), (int) (getY() * factor), (int) (getSize() * factor), getOwnerId(), isLocal(), getPhotoId(), getImagePath(), isExactSize(), getTransformers(), true, angle);
    }

    @Override
    public PhotoWallItem move(float x, float y) {
        // Offsets are added before truncation; size is kept.
        return new PhotoWallItem(getWallId(), getUUID(), getPersistId(), isFlipped(), (int) (getX() + x), (int) (getY() + y), getSize(), getOwnerId(), isLocal(), getPhotoId(), getImagePath(), isExactSize(), getTransformers(), true, angle);
    }

    @Override
    public void draw(Canvas canvas) {
        // The parent draw runs here only while no original bitmaps exist. The frame below is drawn
        // from scaledBitmaps.
        if (originalBitmaps == null) {
            super.draw(canvas);
        }
        if (canvas != null) {
            // Index 0 for a single bitmap; the inherited counter picks the entry only when there
            // are several.
            int counter = 0;
            if (scaledBitmaps != null) {
                if (scaledBitmaps.size() > 1) {
                    counter = this.counter;
                }
            }
            // No frame is drawn when there are no scaled bitmaps, when the index is out of range
            // or when the entry is null.
            if (scaledBitmaps != null && scaledBitmaps.size() > counter && scaledBitmaps.get(counter) != null) {
                Bitmap bmap = scaledBitmaps.get(counter);
                // The bitmap's aspect ratio is fitted into the size-by-size square, and the
                // leftover space is split evenly. For example, with size 200 and a fit of 200x150,
                // hdiff is 50 and the frame starts 25 px below getY().
                Rect fit = ImageUtil.fitRectIntoBounds(new Rect(0, 0, bmap.getWidth(), bmap.getHeight()), new Rect(0, 0, getSize(), getSize()));
                int wdiff = getSize() - fit.width();
                int hdiff = getSize() - fit.height();
                int x = getX() + wdiff / 2;
                int y = getY() + hdiff / 2;
                // save/restore keeps the rotation from reaching later drawing on the shared
                // canvas.
                canvas.save();
                if (angle != 0) {
                    canvas.rotate(angle, getExtendedBounds().left + bounds.width() / 2, getExtendedBounds().top + bounds.height() / 2);
                }
                // Vertical gradients spanning 0 to getSize() in canvas coordinates and mirrored
                // beyond. They are rebuilt each draw because the size can change between calls.
                outerBorderPaint.setShader(new LinearGradient(0, 0, 0, getSize(), Color.GRAY, Color.WHITE, Shader.TileMode.MIRROR));

                borderPaint.setShader(new LinearGradient(0, 0, 0, getSize(), Color.rgb(221, 221, 221), Color.rgb(238, 238, 238), Shader.TileMode.MIRROR));

                innerBorderPaint.setShader(new LinearGradient(0, 0, 0, getSize(), Color.WHITE, Color.GRAY, Shader.TileMode.MIRROR));

                // Drawing order matters: each smaller rectangle covers the middle of the previous
                // one, and only the edge bands stay visible.
                canvas.drawRect(new Rect(x - 7, y - 7, fit.width() + x + 7, fit.height() + y + 7), outerBorderPaint);
                canvas.drawRect(new Rect(x - 6, y - 6, fit.width() + x + 6, fit.height() + y + 6), borderPaint);
                canvas.drawRect(new Rect(x - 1, y - 1, fit.width() + x + 1, fit.height() + y + 1), innerBorderPaint);
                canvas.restore();
            }
        }
        // The parent draws the image over the frame's interior. This is skipped when there is no
        // image path.
        if (getImagePath() != null) {
            super.draw(canvas);
        }
    }

    @Override
    public String getIdKey() {
        // Same key that getSerializedItem writes.
        return "photoId";
    }

    @Override
    public ValueUpdater getIdUpdater() {
        // Throws IllegalStateException if the repository holds a non-photo item under this UUID.
        // The id goes to both the stored item and this instance so they agree.
        return new ValueUpdater<String>() {
            @Override
            public void updateValue(final String photoId) {
                WallItemsRepository.getInstance().updateByUUID(getUUID(), new WallItemsRepository.ItemAcceptor() {
                    @Override
                    public void accept(WallItem item) {
                        if (!(item instanceof PhotoWallItem)) {
                            throw new IllegalStateException("Internal error: non-photo WallItem: " + item + " for uuid: " + getUUID());
                        }
                        PhotoWallItem photo = (PhotoWallItem) item;
                        photo.photoId = photoId;
                        PhotoWallItem.this.photoId = photoId;
                    }
                });
            }
        };
    }

    @Override
    public ValueUpdater getPathUpdater() {
        // Acts only when tempPath names an existing regular file. The image store target is keyed
        // by the stored item's photoId. If the move throws IOException, the error is logged and
        // both image paths keep their old values.
        return new ValueUpdater<String>() {
            @Override
            public void updateValue(final String tempPath) {
                WallItemsRepository.getInstance().updateByUUID(getUUID(), new WallItemsRepository.ItemAcceptor() {
                    @Override
                    public void accept(WallItem item) {
                        if (!(item instanceof PhotoWallItem)) {
                            throw new IllegalStateException("Internal error: non-photo WallItem: " + item + " for uuid: " + getUUID());
                        }
                        PhotoWallItem photo = (PhotoWallItem) item;
                        // move photo from temp file location to its canonical location
                        File tempFile = new File(tempPath);
                        if (tempFile.isFile()) {
                            try {
                                File moved = WallApplication.getAppContext().getStorage().getImageStore().move(tempFile, photo.photoId);
                                photo.imagePath = moved.getAbsolutePath();
                                PhotoWallItem.this.imagePath = photo.imagePath;
                            } catch (IOException e) {
                                Log.e("Ludus", "Failed to move tempFile to imageStore: " + tempFile, e);
                            }
                        }
                    }
                });
            }
        };
    }

    @Override
    public boolean requiresStorage() {
        return photoId == null;
    }

    @Override
    public FileStore getStore() {
        return WallApplication.getAppContext().getStorage().getImageStore();
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
}
