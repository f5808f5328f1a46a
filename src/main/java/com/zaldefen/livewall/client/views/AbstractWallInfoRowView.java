/*
 * Base for list rows that show one wall: a subclass's init inflates the row layout into mainView,
 * and this class then finds the thumbnail image in it, loads thumbnails and colors the row
 * background from its checked and highlighted flags. Subclasses must assign wallInfo before
 * calling setThumbnail, since the cached thumbnail is looked up by wall id.
 */
package com.zaldefen.livewall.client.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.content.CachingContentProvider;
import com.zaldefen.livewall.client.util.ImageUtil;
import com.zaldefen.livewall.common.WallInfo;

public abstract class AbstractWallInfoRowView extends LinearLayout implements Checkable, WallInfoRowView {
    private boolean isChecked;
    private boolean isHighlighted;
    
    protected ImageView thumbnailView;
    
    protected WallInfo wallInfo;
    
    protected View mainView;
    
    public AbstractWallInfoRowView(Context context) {
        this(context, null);
    }


    /**
     * init runs inside the constructor chain, before any subclass field initializers, and must set
     * mainView; the thumbnail lookup just after relies on it.
     */
    public AbstractWallInfoRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        
        thumbnailView = (ImageView) mainView.findViewById(R.id.thumbnail_view);
    }
    
    public abstract void init(Context context);

    /**
     * Tries the cached thumbnail file for this wall first, then the assets provider scaled to the
     * thumbnail size; a null source, a miss in both or any exception ends with the default
     * wallpaper drawable.
     */
    public void setThumbnail(String source) {
        Bitmap bitmap = null;
        
        if (source != null) {
            try {
                Rect dimensions = ImageUtil.getThumbDimensions();
                bitmap = ImageUtil.loadThumbnail("thumb_scr" + wallInfo.getWallId(), dimensions);
                
                if (bitmap == null) {
                    CachingContentProvider provider = WallApplication.getAppContext().getAssetsContentProvider();
                    bitmap = provider.getBoundImage(source, dimensions.width(), dimensions.height());
                }
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
        }
        
        if (bitmap != null) {
            thumbnailView.setImageBitmap(bitmap);
        } else {
            thumbnailView.setImageDrawable(getResources().getDrawable(R.drawable.wallpaper_thumbnail));
        }
    }
    
    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        
        updateColor();
    }
    
    public void setHighlighted(boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
        
        updateColor();
    }
    
    public boolean isHighlighted() {
        return isHighlighted;
    }
    
    /**
     * Highlight wins over checked: a row that is both highlighted and checked is orange, a
     * checked-only row gray_dark, any other row white_dark.
     */
    private void updateColor() {
        if (isHighlighted) {
            mainView.setBackgroundColor(getResources().getColor(R.color.orange));
            
        } else if (isChecked) {
            mainView.setBackgroundColor(getResources().getColor(R.color.gray_dark));
        
        } else {
            mainView.setBackgroundColor(getResources().getColor(R.color.white_dark));
        }
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked);
    }
}
