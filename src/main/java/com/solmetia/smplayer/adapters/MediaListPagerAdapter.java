/*
 * Supplies the three tabs of the media list pager: all videos, folders and favorites. getItem
 * creates a new fragment for each position, and getPageTitle labels the tabs in the same order.
 */
package com.solmetia.smplayer.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solmetia.smplayer.fragments.AllVideosFragment;
import com.solmetia.smplayer.fragments.FavVideosFragment;
import com.solmetia.smplayer.fragments.FolderVideosFragment;

public class MediaListPagerAdapter extends FragmentPagerAdapter {

    public MediaListPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to 2 because getCount returns 3. Any position other than 0 or 1
        // gives the favorites fragment.
        if (position == 0) {
            return new AllVideosFragment();
        } else if (position == 1) {
            return new FolderVideosFragment();
        } else {
            return new FavVideosFragment();
        }

    }

    @Override
    public int getCount() {
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The titles follow getItem's order, so tab 0 reads "All Videos" and any position past 1
        // reads "Favorites".
        return position == 0 ? "All Videos" : position == 1 ? "Folder" : "Favorites";
    }
}
