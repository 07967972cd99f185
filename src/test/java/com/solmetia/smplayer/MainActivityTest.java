/*
 * Drives MainActivity under Robolectric after the shared Media helpers have seeded the videos. It
 * then checks the tab titles, the row text and order of each list, the sort item, the empty state
 * with its rescan, and opening a folder. The static helpers open, tab and sort are reused by
 * VideoOptionsTest. Each one idles the main looper after acting, so queued loads and re-sorts have
 * run before anything is read.
 */
package com.solmetia.smplayer;

import static com.solmetia.smplayer.services.Media.find;
import static com.solmetia.smplayer.services.Media.idle;
import static com.solmetia.smplayer.services.Media.rows;
import static com.solmetia.smplayer.services.Media.scan;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solmetia.smplayer.models.VideoFolderModel;
import com.solmetia.smplayer.services.MediaRetrieverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Selects the page without animation, then finds its fragment by the android:switcher tag; the
     * cast assumes the fragment's root view is the RecyclerView itself.
     */
    static RecyclerView tab(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab, false);
        idle();
        return (RecyclerView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
    }

    static void sort(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns false if no item with that id handled the call, so the
        // assertion also checks that the sort item is in the toolbar menu.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_sort, 0));
        idle();
    }

    @Test
    public void threeTabsListVideosByTitleWithDurationsAndTheSortItemFlipsTheOrder() {
        // The rows below show each argument as folder/title|duration in ms: 95000 ms is 95 s,
        // shown as 00:01:35, and 3725000 ms is 1 h 2 min 5 s, shown as 01:02:05.
        scan("Holiday/beach|95000", "Camera/birthday|3725000", "Holiday/mountain|42000");
        MainActivity main = open();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(asList("All Videos", "Folder", "Favorites"),
                asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        // The Sort view's grandparent must be the toolbar, so the fragments' menu item ends up in
        // the activity's toolbar.
        assertEquals(main.findViewById(R.id.toolbar), find(main.getWindow().getDecorView(), "Sort").getParent().getParent());

        RecyclerView all = tab(main, 0);
        // Rows start in ascending title order; one sort gives descending order and a second sort
        // restores ascending.
        assertEquals(asList("00:01:35 | beach", "01:02:05 | birthday", "00:00:42 | mountain"), rows(all));
        sort(main);
        assertEquals(asList("00:00:42 | mountain", "01:02:05 | birthday", "00:01:35 | beach"), rows(all));
        sort(main);
        assertEquals("00:01:35 | beach", rows(all).get(0));
    }

    @Test
    public void withNoVideosScanAgainStartsTheScanWhoseBroadcastsReloadBothLists() {
        MainActivity main = open();
        // With nothing scanned, the list shows the empty message and a Scan Again button.
        assertNotNull(find(main.getWindow().getDecorView(), "No Videos Found"));
        find(main.getWindow().getDecorView(), "Scan Again").performClick();
        assertEquals(MediaRetrieverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Scanning after the screen is open must still reach both tabs without reopening it.
        scan("Holiday/beach|95000", "Camera/birthday|3725000");
        assertEquals(asList("00:01:35 | beach", "01:02:05 | birthday"), rows(tab(main, 0)));
        // Folder rows read as name | count Videos.
        assertEquals(asList("Camera | 1 Videos", "Holiday | 1 Videos"), rows(tab(main, 1)));
    }

    @Test
    public void aFolderTileOpensItsSortedListWhoseUpArrowCloses() {
        scan("Holiday/beach|95000", "Camera/birthday|3725000", "Holiday/mountain|42000");
        MainActivity main = open();
        RecyclerView folders = tab(main, 1);
        // Folders sit in a two-column staggered grid; here Holiday, with two videos, comes before
        // Camera.
        assertEquals(2, ((StaggeredGridLayoutManager) folders.getLayoutManager()).getSpanCount());
        assertEquals(asList("Holiday | 2 Videos", "Camera | 1 Videos"), rows(folders));

        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking a tile starts an activity whose folderVid extra carries that folder's model.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("Holiday", ((VideoFolderModel) open.getParcelableExtra("folderVid")).getFolderName());
        ActivityController<VideoListActivity> list = Robolectric.buildActivity(VideoListActivity.class, open).setup();
        idle();
        assertNotNull(find(list.get().findViewById(R.id.toolbar), "Holiday"));
        RecyclerView rows = list.get().findViewById(R.id.rvList);
        assertEquals(asList("00:01:35 | beach", "00:00:42 | mountain"), rows(rows));
        shadowOf(list.get()).clickMenuItem(R.id.action_sort);
        idle();
        // The folder list starts ascending by title, and the sort item reverses it.
        assertEquals(asList("00:00:42 | mountain", "00:01:35 | beach"), rows(rows));
        shadowOf(list.get()).clickMenuItem(android.R.id.home);
        // The up arrow finishes the folder screen.
        assertTrue(list.get().isFinishing());
    }
}
