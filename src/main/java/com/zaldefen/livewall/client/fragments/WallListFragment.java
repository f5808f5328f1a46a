/*
 * Lets code outside a fragment reach a wall list's ListView, its adapter and its public-or-private
 * setting.
 */
package com.zaldefen.livewall.client.fragments;

import android.widget.ListView;

import com.zaldefen.livewall.client.dialogs.WallListAdapter;

public interface WallListFragment {

    public boolean usePublicWalls();

    public ListView getListView();

    public WallListAdapter getWallListAdapter();
}
