/*
 * Backs a wall-list screen inside ManageWallsActivity with a list of WallInfoParcelable rows, and
 * tracks an active ("selected") position and a "highlighted" position as indexes into that list.
 * addWallInfos merges incoming walls, sorts them, and works out both positions again from wall
 * ids. getView binds each row, adds delete handling to private rows and makes a click start a wall
 * switch. A switch runs WallItemsRepository.saveCurrentWallBeforeSwitch on a worker thread, and
 * its callback sends progress and the result back through Handlers to the activity. On success the
 * activity returns the wall id as its result and finishes. Positions are plain indexes, so any
 * change to the list order must be followed by resolving them again from ids.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.db.Param;
import com.zaldefen.livewall.client.fragments.WallListFragment;
import com.zaldefen.livewall.client.graphics.LocalWall;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.util.WallInfoParcelable;
import com.zaldefen.livewall.client.views.PrivateWallInfoRowView;
import com.zaldefen.livewall.client.views.WallInfoRowView;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WallListAdapter extends ArrayAdapter<UserInfo> {

    /**
     * Message codes sent to the result Handler in switchWall(long), which treats any `what` above
     * -1 as success, so only ERROR counts as failure.
     */
    private static int ERROR = -1, OK = 0;
    /**
     * Index of the active wall in wallInfoList, or -1 when none. getView compares it with each
     * row's position to decide whether the row is checked.
     */
    private int selected = -1;
    private int highlighted = -1;
    /**
     * Row view last shown as checked, kept so that toggleSelectedView can uncheck it when another
     * row is clicked.
     */
    private WallInfoRowView selectedView;
    private LayoutInflater mInflater;
    /**
     * Rows are read from this list by getCount and getView, not from ArrayAdapter's own storage,
     * which the constructor leaves empty.
     */
    private List<WallInfoParcelable> wallInfoList;
    private int mViewResourceId;
    private WallListFragment wallListFragment;
    private ManageWallsActivity manageWallsActivity;

    public WallListAdapter(Context context, List<WallInfoParcelable> wallInfoList, int viewResourceId, WallListFragment wallListFragment) {
        super(context, viewResourceId);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.wallInfoList = wallInfoList;
        mViewResourceId = viewResourceId;
        this.wallListFragment = wallListFragment;
        // The fragment's host activity must be a ManageWallsActivity, or this cast throws. A
        // fragment not yet attached yields null here.
        manageWallsActivity = (ManageWallsActivity) ((Fragment) wallListFragment).getActivity();
    }

    private Database getDatabase() {
        return DatabaseFactory.getInstance();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return wallInfoList == null ? 0 : wallInfoList.size();
    }

    /**
     * Both positions are reset because the indexes they held point into a list that is now empty.
     */
    public void clearList() {
        wallInfoList.clear();
        notifyDataSetChanged();
        selected = -1;
        highlighted = -1;
    }

    /**
     * Each incoming wall is added only if its id is not already in wallInfoList. The list grows
     * inside the loop, so a repeated id within the incoming batch is also kept once. The argument
     * must be an ArrayList. A null argument changes nothing, not even the positions.
     */
    public void addWallInfos(Object wallInfoListToAdd, Long highlightedWallId) {
        if (wallInfoListToAdd != null) {
            ArrayList<WallInfoParcelable> toAdd = (ArrayList<WallInfoParcelable>) wallInfoListToAdd;
            for (WallInfoParcelable wallInfoParcelable : toAdd) {
                boolean alreadyInList = false;
                for (WallInfoParcelable infoParcelable : wallInfoList) {
                    if (infoParcelable.getWallId().equals(wallInfoParcelable.getWallId())) {
                        alreadyInList = true;
                    }
                }
                if (!alreadyInList) {
                    wallInfoList.add(wallInfoParcelable);
                }
            }
            // Sorting reorders the indexes, which is why the selected position (from the
            // repository's current wall) and the highlighted position are resolved from ids right
            // afterwards.
            Collections.sort(wallInfoList);
            Long selectedWallId = WallItemsRepository.getInstance().getWallId();
            setSelectedById(selectedWallId);
            setHighlightedById(highlightedWallId);
        }
    }

    /**
     * Sets selected to the index of the entry whose wall id matches. A null id or no match leaves
     * the previous value in place.
     */
    public void setSelectedById(Long selectedWallId) {
        for (WallInfoParcelable wallInfo : wallInfoList) {
            if (wallInfo.getWallId().equals(selectedWallId)) {
                selected = wallInfoList.indexOf(wallInfo);
            }
        }
    }

    /**
     * A null id is ignored, and no match leaves highlighted unchanged.
     */
    public void setHighlightedById(Long wallId) {
        if (wallId != null) {
            for (WallInfoParcelable wallInfo : wallInfoList) {
                if (wallInfo.getWallId().equals(wallId)) {
                    highlighted = wallInfoList.indexOf(wallInfo);
                }
            }
        }
    }

    public int getSelectedPos() {
        return selected;
    }

    public int getHighlightedPos() {
        return highlighted;
    }

    public WallInfo getHighlighted() {
        // Returns null whenever the index is out of range, for example -1 after clearList, or an
        // old index into a list that has since shrunk.
        return highlighted >= 0 && highlighted < wallInfoList.size() ? wallInfoList.get(highlighted) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, and a new one is inflated only when none is offered. Either
        // way every field is set below, so no state from the row's previous binding remains.
        if (view == null) {
            view = mInflater.inflate(mViewResourceId, null);
        }
        final WallInfo wallInfo = wallInfoList.get(position);
        // The layout inflated from mViewResourceId must have a WallInfoRowView as its root.
        WallInfoRowView wallInfoRowView = (WallInfoRowView) view;
        wallInfoRowView.setChecked(position == selected);
        wallInfoRowView.setHighlighted(position == highlighted);
        wallInfoRowView.setWallInfo(wallInfo);
        // Only private rows get a delete action. On the active row it only shows a toast refusing
        // to delete the active wall.
        if (wallInfoRowView instanceof PrivateWallInfoRowView) {
            if (position == selected) {
                ((PrivateWallInfoRowView) wallInfoRowView).setDeleteWallListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), "Can't delete active wall.", Toast.LENGTH_SHORT).show();
                    }
                });
                // The row bound to the active position is remembered so that the next click on
                // another row can uncheck it.
                selectedView = wallInfoRowView;
            } else {
                ((PrivateWallInfoRowView) wallInfoRowView).setDeleteWallListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The server call runs off the UI thread. Once it returns, the list is
                        // rebuilt on the UI thread through populateList.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WallApplication appCtx = WallApplication.getAppContext();
                                ServerProxy srv = appCtx.getServerProxy();
                                srv.removeFromWall(wallInfo.getWallId());
                                // the list is reloaded only once the server has removed the wall
                                manageWallsActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        manageWallsActivity.populateList(wallListFragment, wallListFragment.usePublicWalls(), !wallListFragment.usePublicWalls());
                                    }
                                });
                            }
                        });
                        thread.start();
                        // The local LocalWall record is deleted straight away on the UI thread,
                        // without waiting for the server removal started above.
                        getDatabase().delete(LocalWall.class, new Param("wallId", wallInfo.getWallId()));
                        ((Fragment) wallListFragment).getView().findViewById(R.id.loading_walls_sign).setVisibility(View.VISIBLE);
                        ((Fragment) wallListFragment).getView().findViewById(R.id.list_view).setVisibility(View.INVISIBLE);
                        // The list is emptied and the loading sign is shown in its place until
                        // populateList refills it.
                        clearList();
                    }
                });
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row that is already active does nothing. Any other row is checked
                // at once, the waiting sign is shown and the switch begins.
                if (position != selected) {
                    toggleSelectedView((WallInfoRowView) v);
                    manageWallsActivity.getSwitchController().showWaitingSign(true);
                    switchWall(wallInfoList.get(position).getWallId());
                }
            }
        });
        return view;
    }

    /**
     * toggle() flips a row's checked state, so this relies on the old view being checked and the
     * new one unchecked. It unchecks the previous row, then checks v and remembers it.
     */
    private void toggleSelectedView(WallInfoRowView v) {
        if (selectedView != null) {
            selectedView.toggle();
            ((View) selectedView).invalidate();
        }
        selectedView = v;
        selectedView.toggle();
        ((View) selectedView).invalidate();
    }

    /**
     * Saves the wall to the local database in an AsyncTask's background step. onPostExecute runs
     * on the UI thread and continues with switchWall(long), using the id of the saved wall.
     */
    protected void switchWall(LocalWall wall) {
        AsyncTask<LocalWall, Void, Long> asyncTask = new AsyncTask<LocalWall, Void, Long>() {

            @Override
            protected Long doInBackground(LocalWall... params) {
                Database db = getDatabase();
                db.save(params[0]);
                return params[0].getWallId();
            }

            @Override
            protected void onPostExecute(Long wallId) {
                switchWall(wallId);
            }
        };

        asyncTask.execute(wall);
    }

    private void switchWall(final long wallId) {
        // These Handlers are created on the calling thread. Both callers (a row click and
        // onPostExecute) run on the UI thread, so messages sent from the worker thread's callback
        // are handled where views may be touched.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                manageWallsActivity.getSwitchController().showWaitingSign(false);
                // On success the active position is updated, "wallId" is returned with RESULT_OK
                // and the activity closes. On failure the list is hidden and the switching-error
                // view is shown.
                if (msg.what > -1) {
                    selected = getPositionForWallId(wallId);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("wallId", wallId);
                    manageWallsActivity.setResult(Activity.RESULT_OK, resultIntent);
                    manageWallsActivity.finish();
                } else {
                    manageWallsActivity.findViewById(R.id.list_view).setVisibility(View.INVISIBLE);
                    manageWallsActivity.findViewById(R.id.error_switching_walls).setVisibility(View.VISIBLE);
                }
            }
        };
        // sendEmptyMessage can carry only an int, so the progress value travels in `what`, with a
        // separate Handler for value and for maximum.
        final Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                manageWallsActivity.getSwitchController().setProgressValue(msg.what);
            }
        };

        final Handler maxHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                manageWallsActivity.getSwitchController().setProgressMax(msg.what);
            }
        };
        // The callback passes both the outcome and the progress figures through the Handlers above
        // instead of touching views itself, because it is called from the switcher thread.
        final SaveWallCallback callback = new SaveWallCallback() {
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(OK);
            }

            @Override
            public void onError(Throwable th) {
                handler.sendEmptyMessage(ERROR);
            }

            @Override
            public void setProgressMax(int value) {
                maxHandler.sendEmptyMessage(value);
            }

            @Override
            public void setProgress(int value) {
                progressHandler.sendEmptyMessage(value);
            }
        };
        // Saving the current wall and switching to wallId run on a new thread, leaving the UI
        // thread free while the progress figures come in.
        Thread switcher = new Thread(new Runnable() {
            @Override
            public void run() {
                WallItemsRepository.getInstance().saveCurrentWallBeforeSwitch(wallId, callback);
            }
        });
        switcher.start();
    }

    /**
     * Scans in list order and returns the first index whose wall id equals wallId, or -1 if there
     * is none. wallId is never null here because it is boxed from a long.
     */
    private int getPositionForWallId(Long wallId) {
        int pos = 0;
        for (WallInfo w : wallInfoList) {
            if (wallId.equals(w.getWallId())) {
                return pos;
            }
            pos++;
        }
        return -1;
    }
}
