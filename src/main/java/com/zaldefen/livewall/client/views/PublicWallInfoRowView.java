/*
 * Row for a public wall: inflates the public list-item layout and shows the wall's name, owner and
 * install count, plus a connected button when the user is connected to the wall. Tapping that
 * button either disconnects in the background, clearing the local copy, or, for a checked or
 * highlighted row, only shows a toast.
 */
package com.zaldefen.livewall.client.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.db.Param;
import com.zaldefen.livewall.client.graphics.LocalWall;
import com.zaldefen.livewall.client.graphics.LocalWallItem;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.util.List;

public class PublicWallInfoRowView extends AbstractWallInfoRowView implements Checkable, WallInfoRowView {
    
    public PublicWallInfoRowView(Context context) {
        this(context, null);
    }

    public PublicWallInfoRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void init(Context context) {
        mainView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.wall_list_item_public, null);
        addView(mainView);
    }
    
    public void setWallInfo(final WallInfo wallInfo) {
        this.wallInfo = wallInfo;
        
        // Null or negative install counts show as "0".
        String followers = (wallInfo.getInstalls() == null || wallInfo.getInstalls() < 0) ? "0" : "" + wallInfo.getInstalls();
        
        ((TextView) mainView.findViewById(R.id.wall_name)).setText(wallInfo.getName());
        ((TextView) mainView.findViewById(R.id.author_name)).setText("by " + wallInfo.getOwnerName());
        ((TextView) mainView.findViewById(R.id.no_of_followers)).setText(followers);
        
        // Built on the thread that calls setWallInfo, normally the UI thread, so the background
        // task can hide the button through it instead of touching the view itself.
        final Handler changeHandler = new Handler() {
            public void handleMessage(Message msg) {
                mainView.findViewById(R.id.connected_button).setVisibility(INVISIBLE);
            }
        };
        
        if (wallInfo.isConnected()) {
            mainView.findViewById(R.id.connected_button).setVisibility(VISIBLE);
            
            // The checked and highlighted state is read now, when the listener is chosen; changing
            // it later has no effect until setWallInfo runs again.
            if (!isChecked() && !isHighlighted()) {
                mainView.findViewById(R.id.connected_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AsyncTask<Object, Object, Object> disconnectTask = new AsyncTask<Object, Object, Object>() {
                            // Runs off the UI thread: tells the server, marks wallInfo
                            // disconnected, resets the first stored LocalWall with this id so it
                            // is neither connected nor loaded from the server, deletes its stored
                            // items, and only then asks the handler to hide the button.
                            @Override
                            protected Object doInBackground(Object... params) {
                                WallApplication appContext = WallApplication.getAppContext();
                                ServerProxy proxy = appContext.getServerProxy();
                                
                                proxy.disconnect(wallInfo.getWallId());
                                wallInfo.setConnected(false);
                                
                                Database db = DatabaseFactory.getInstance();
                                
                                List<LocalWall> result = db.select(LocalWall.class, new Param("wallId", wallInfo.getWallId()));

                                if (result.size() > 0) {
                                    LocalWall wall = result.get(0);
                                    wall.setIsConnected(false);
                                    wall.setIsLoadedFromServer(false);

                                    DatabaseFactory.getInstance().save(wall);
                                }

                                db.delete(LocalWallItem.class, new Param("wallId", wallInfo.getWallId()));
                                
                                changeHandler.sendEmptyMessage(0);

                                return null;
                            }

                        };
                        // execute runs doInBackground on a worker thread, so the click returns at
                        // once.
                        disconnectTask.execute();
                    }
                });
            } else {
                mainView.findViewById(R.id.connected_button).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getContext(),
                                        "Can't disconnect from active wall.", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            mainView.findViewById(R.id.connected_button).setVisibility(INVISIBLE);
        }
        
        // Loaded last; wallInfo is already set, which the thumbnail lookup by wall id needs.
        setThumbnail(wallInfo.getPath());
    }

    
}
