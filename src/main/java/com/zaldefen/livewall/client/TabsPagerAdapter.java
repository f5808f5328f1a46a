/*
 * Supplies the two tabs of a view pager, building a fresh public wall list fragment for page 0 and
 * a private one for page 1.
 */
package com.zaldefen.livewall.client;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zaldefen.livewall.client.fragments.BasicWallListFragment;
import com.zaldefen.livewall.client.fragments.PrivateWallListFragment;
import com.zaldefen.livewall.client.fragments.PublicWallListFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {

        BasicWallListFragment result = null;

        // Any index other than 0 or 1 returns null; getCount of 2 keeps the pager to those two.
        switch (index) {
            case 0:
                // public walls tab
                result = new PublicWallListFragment();
                break;
            case 1:
                // private walls tab
                result = new PrivateWallListFragment();
                break;
        }

        return result;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 2;
    }

}
