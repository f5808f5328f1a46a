/*
 * Backs a grid or list of thumbnail bitmaps keyed by resource path, kept in insertion order.
 * getView either builds a bordered LinearLayout cell sized from ExpandableListAdapter's dp
 * constants (grid) or inflates backgrounditem (list), then binds the bitmap for that position.
 * When unlocked, lifting a finger on a cell reports the cell's path. The path goes to the Handler
 * given to setHandler, or, if none was set, it is returned to the hosting Activity as its result
 * and the Activity finishes. When locked, touching a cell shows an invite toast instead. list and
 * getResource pass straight through to the ContentProvider.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.TheWallActivity;
import com.zaldefen.livewall.client.content.ContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

public class ImageAdapter extends BaseAdapter {
	
    private Context context;
    private LinkedHashMap<String,Bitmap> items;
    private ContentProvider cp;
    private boolean isUnlocked;
    private Handler handler;
    boolean isForGrid;
    
    public ImageAdapter(Context context, LinkedHashMap<String,Bitmap> items, ContentProvider cp, boolean isForGrid, boolean isUnlocked) {
        this.context = context;
        // A null map becomes an empty one, so getCount, getItem and addItem need no null checks.
        this.items = (items == null) ? new LinkedHashMap<String,Bitmap>() : items;
        this.cp = cp;
        this.isForGrid = isForGrid;
        this.isUnlocked = isUnlocked;
    }
    
    public String[] list(String folder) throws IOException {
    	return this.cp.list(folder);
    }
    
    public InputStream getResource(String path) throws IOException {
    	return this.cp.getResource(path);
    }
    
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
    		// Position is mapped to a key by copying the keys in insertion order, so each call
    		// costs time linear in the item count. A position outside 0..size-1 throws
    		// ArrayIndexOutOfBoundsException.
    		return items.get(items.keySet().toArray()[position]);
    }

    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }
    
    public void addItem(String path, Bitmap bm) {
    	// Putting a path that already exists replaces its bitmap but keeps its original place in
    	// the order, because a LinkedHashMap keeps insertion order on re-insert.
    	items.put(path, bm);
    }
    
    public void setHandler(Handler handler) {
    	this.handler = handler;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	ImageView imageView;
        if (convertView == null) {  
        	if (isForGrid) {
                convertView = new LinearLayout(context);
                imageView = new ImageView(context);
                imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.imageviewbackground));
                ((LinearLayout)convertView).addView(imageView);	
                // A 5-pixel gap on each side around the bordered image.
                convertView.setPadding(5, 5, 5, 5);
                // Cell size in pixels is dp times screen density, truncated. For example, 100 dp
                // at density 1.5 gives 150 px.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
         		       (int)(ExpandableListAdapter.colWidthDp*context.getResources().getDisplayMetrics().density), 
         		       (int)(ExpandableListAdapter.rowHeightDp*context.getResources().getDisplayMetrics().density)
         		    );
                convertView.setLayoutParams(params);
        	} else {
        		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		convertView = inflater.inflate(R.layout.backgrounditem, null);
        		
        		imageView = (ImageView)(convertView.findViewById(R.id.backgroundImageView));
        		imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.imageviewbackground_noborder) );   
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	}
        } else{
        	// A recycled view is read back as a LinearLayout whose child 0 is the image view.
        	imageView = (ImageView)((LinearLayout)convertView).getChildAt(0);
        }
        imageView.setImageBitmap((Bitmap)getItem(position));
        if (isUnlocked) {
            // Both branches replace the touch listener on every bind, so a recycled view never
            // keeps the listener or position of its previous item.
            convertView.setClickable(true);   
            convertView.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Acting only on ACTION_UP gives one selection per tap rather than one for
                        // each down or move event.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Intent iData = new Intent();
                            // The key is looked up at touch time from the captured position, which
                            // gives the same ordering getItem used.
                            String resource = (String) items.keySet().toArray()[position];
                            // Everything after the ".apng" suffix is dropped, since indexOf + 5 is
                            // the end of ".apng". For example, "walls/fire.apng/0.png" becomes
                            // "walls/fire.apng", so the folder is returned rather than a frame.
                            if (resource.contains(".apng")){
                            	resource = resource.substring(0, resource.indexOf(".apng") + 5);
                            }
                            if (handler != null)
                            	handler.onSuccess(resource);
                            else {
                            	// The context must be an Activity here, or the casts below throw
                            	// ClassCastException.
                            	iData.putExtra(TheWallActivity.SELECTED_IMAGE, resource);
                            	((Activity)context).setResult(Activity.RESULT_OK, iData);
                                ((Activity)context).finish();
                            }
                            
                        }
                        // Returning false leaves the event unconsumed, so the view's own touch
                        // handling still runs.
                        return false;
                }
            });        	
        } else {
            convertView.setClickable(false);
            convertView.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // There is no action check here, so the toast is shown for every touch
                        // event delivered, down and up alike.
                        Toast.makeText(context, "Invite friends to unlock images.", Toast.LENGTH_SHORT).show();
                        return false;
                }
            });        	
        }
        return convertView;
    }
}
