/*
 * Wall list that shows public-style rows, passes false for usePublicWalls to the base fetch, and
 * hides the add-wall button.
 */
package com.zaldefen.livewall.client.fragments;

import android.view.View;
import android.widget.Button;

import com.zaldefen.livewall.R;

public class FollowingWallListFragment extends BasicWallListFragment {
    @Override
    public void onStart() {
        super.onStart();
        // The button is looked up only after super.onStart, once the fragment's view exists.
        Button createWallButton = (Button) getView().findViewById(R.id.add_wall_button);
        createWallButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean usePublicWalls() {
        return false;
    }

    @Override
    public int getRowViewId() {
        return R.layout.wallinfo_row_public;
    }
}
