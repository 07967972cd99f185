/*
 * Builds the main screen from activity_main, installs the toolbar as the support action bar, and
 * gives the ViewPager a MediaListPagerAdapter on the support fragment manager.
 */
package com.solmetia.smplayer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solmetia.smplayer.adapters.MediaListPagerAdapter;

/**
 * The main screen: the toolbar carries the fragments' sort item, and the tabs show the three lists.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MediaListPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Links the tabs to the pager; each tab's label is the adapter's page title, such as All
        // Videos.
        tabLayout.setupWithViewPager(viewPager);
    }
}
