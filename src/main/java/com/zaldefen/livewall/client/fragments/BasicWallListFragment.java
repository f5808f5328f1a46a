/*
 * Shared base for the wall-list fragments: it inflates the walls_list layout and, on each start,
 * first makes sure the current wall has a server id, then fills or restores the list. When no
 * adapter is held yet, it creates an empty one and asks ManageWallsActivity to populate it.
 * Otherwise it reattaches the adapter it kept and scrolls to the highlighted or selected row.
 * Subclasses choose public or private walls and the row layout. getListView and getWallListAdapter
 * rely on the ListView found in onStart, so they are for use after the first start.
 */
package com.zaldefen.livewall.client.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.ServerUtilities;
import com.zaldefen.livewall.client.dialogs.ManageWallsActivity;
import com.zaldefen.livewall.client.dialogs.WallListAdapter;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;

import java.util.ArrayList;

public abstract class BasicWallListFragment extends Fragment implements WallListFragment {

    /**
     * Found in onStart rather than onCreateView, so it stays null until the first start.
     */
    private ListView listView;

    /**
     * Outlives the fragment's view. A null value is what tells onStart the walls have not been
     * fetched yet, and a non-null one is reattached as is.
     */
    private WallListAdapter wallListAdapter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.walls_list, container, false);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        listView = (ListView) getView().findViewById(R.id.walls_list_view);

        Long currentWallId = WallItemsRepository.getInstance().getWallId();
        // Both a missing id and -1 mean the wall has no server copy yet, so it is published before
        // the list is built.
        if ((currentWallId == null) || (currentWallId == -1L)) {
            //the wall has NOT been published yet !
            //do it now
            Thread runner = new Thread() {
                @Override
                public void run() {
                    try {
                        ServerUtilities.publishWallOnServer();
                    } catch (Exception e) {
                        Log.e("Ludus", "Failed to publish a private wall: ",  e);
                    }
                }
            };
            // The flag is raised before the thread starts, so the loop below cannot see a stale
            // false.
            ServerUtilities.waitingForTheWallToBePublished = true;
            runner.start();
            int counter = 0;
            // Polls at most 30 times at 150 ms, about 4.5 seconds, on the calling thread. It stops
            // earlier as soon as the flag is cleared. A failed or slower publish just runs out the
            // count.
            while (ServerUtilities.waitingForTheWallToBePublished && counter < 30) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                counter++;
            }
            // Lowered whichever way the wait ended, so the next start begins with the flag down.
            ServerUtilities.waitingForTheWallToBePublished = false;

        }

        // A fresh adapter over an empty list shows no rows until populateList fills it. The two
        // booleans are always opposite.
        if (wallListAdapter == null) {
            //walls haven't been retrieved yet
            wallListAdapter = new WallListAdapter(getActivity().getBaseContext(), new ArrayList<>(), getRowViewId(), this);
            listView.setAdapter(wallListAdapter);
            ((ManageWallsActivity) getActivity()).populateList(this, usePublicWalls(), !usePublicWalls());
        } else {
            //walls already fetched
            listView.setAdapter(wallListAdapter);
            // The walls are already present, so the loading sign is hidden here rather than by a
            // fetch.
            getView().findViewById(R.id.loading_walls_sign).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.list_view).setVisibility(View.VISIBLE);
            // A highlighted position of 0 or more wins over the selected one; a negative value
            // means nothing is highlighted.
            if (wallListAdapter.getHighlightedPos() >= 0) {
                listView.smoothScrollToPosition(wallListAdapter.getHighlightedPos());
            } else {
                listView.smoothScrollToPosition(wallListAdapter.getSelectedPos());
            }
        }

    }

    @Override
    public abstract boolean usePublicWalls();

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public WallListAdapter getWallListAdapter() {
        // Reads the adapter from the ListView rather than the field, so it returns whatever
        // onStart last attached.
        return (WallListAdapter) listView.getAdapter();
    }

    /**
     * Row layout resource that the adapter inflates for each wall.
     */
    public abstract int getRowViewId();
}
