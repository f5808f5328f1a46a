/*
 * Wall list with public-style rows and usePublicWalls true. After the base start, it turns the
 * add-wall button into "Add a public wallpaper", which opens the activity's wall input for this
 * fragment.
 */
package com.zaldefen.livewall.client.fragments;

import android.view.View;
import android.widget.Button;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.dialogs.ManageWallsActivity;

public class PublicWallListFragment extends BasicWallListFragment {




    @Override
    public void onStart() {
        super.onStart();
        Button createWallButton = (Button) getView().findViewById(R.id.add_wall_button);
        // Clearing the transformation method keeps the label in the case it is given.
        createWallButton.setTransformationMethod(null);
        createWallButton.setText("Add a public wallpaper");
        // The listener is set again on every start. The activity is fetched at click time and
        // handed this fragment.
        createWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ManageWallsActivity)getActivity()).showWallInfoInput(PublicWallListFragment.this);

            }
        });
    }

    @Override
    public boolean usePublicWalls() {
        return true;
    }

    @Override
    public int getRowViewId() {
        return R.layout.wallinfo_row_public;
    }
}
