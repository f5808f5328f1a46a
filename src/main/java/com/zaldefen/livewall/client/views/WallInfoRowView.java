/*
 * Operations the wall list uses on a row, whichever layout it has: data binding, thumbnail,
 * checked and highlighted state.
 */
package com.zaldefen.livewall.client.views;

import com.zaldefen.livewall.common.WallInfo;

public interface WallInfoRowView {
    void setThumbnail(String source);
    
    void toggle();
    
    void setHighlighted(boolean isHighlighted);
    
    boolean isHighlighted();
    
    boolean isChecked();
    
    public void setChecked(boolean isChecked);
    
    public void setWallInfo(WallInfo wallInfo);
}
