/*
 * Exercises the rows of the All Videos and Favorites tabs. A click plays the video with the whole
 * list, and the options dialog plays, toggles a favorite, shares and shows details. Favorites are
 * stored through Config as a Gson JSON array of paths and reloaded when REFRESH_FAV_VIDEOS is
 * broadcast. It borrows open, tab and sort from MainActivityTest and reads SMP's static play list
 * through reflection.
 */
package com.solmetia.smplayer;

import static com.solmetia.smplayer.MainActivityTest.open;
import static com.solmetia.smplayer.MainActivityTest.sort;
import static com.solmetia.smplayer.MainActivityTest.tab;
import static com.solmetia.smplayer.services.Media.idle;
import static com.solmetia.smplayer.services.Media.path;
import static com.solmetia.smplayer.services.Media.rows;
import static com.solmetia.smplayer.services.Media.scan;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solmetia.smplayer.models.VideoModel;
import com.solmetia.smplayer.tools.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoOptionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Config config = new Config();

    private View row(RecyclerView list, int position) {
        // Only laid-out positions have a view holder; any other position gives null and a
        // NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView option(int id) {
        // Looks the id up in the latest dialog shown, which is the options dialog after a long
        // click or a tap on the option icon.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Checks that a play intent targets VideoActivity, with the video's path as data, the given
     * pos, and a list whose titles match the given ones in order.
     */
    private void assertPlays(Intent play, String video, int position, String... list) {
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.parse(path(video)), play.getData());
        assertEquals(position, play.getIntExtra("pos", -1));
        List<String> titles = new ArrayList<>();
        for (VideoModel v : play.<VideoModel>getParcelableArrayListExtra("list")) {
            titles.add(v.getTitle());
        }
        assertEquals(asList(list), titles);
    }

    /** Share sends the file in a chooser; Details shows a dialog with the video's facts. */
    private void assertShareAndDetails(View row, String video, String details) {
        row.performLongClick();
        option(R.id.tvShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(asList(Intent.ACTION_SEND, "video/*", Uri.parse("file://" + path(video))),
                asList(share.getAction(), share.getType(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM)));

        // The row's option icon opens the same dialog; Details then shows a dialog whose message
        // lists title, duration, folder and location.
        row.findViewById(R.id.ivOption).performClick();
        option(R.id.tvDetails).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Video Details", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(details, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aRowPlaysAndItsOptionsAddAFavoriteOnceShareAndShowDetails() {
        scan("Holiday/beach|95000", "Camera/birthday|3725000");
        MainActivity main = open();
        RecyclerView all = tab(main, 0);

        row(all, 1).performClick();
        // Clicking the second row plays birthday at pos 1, with both videos as the list.
        assertPlays(shadowOf(app).getNextStartedActivity(), "Camera/birthday", 1, "beach", "birthday");
        row(all, 0).performLongClick();
        option(R.id.tvPlay).performClick();
        assertPlays(shadowOf(app).getNextStartedActivity(), "Holiday/beach", 0, "beach", "birthday");

        // Counts the broadcasts so far, so that only those sent by the two adds are compared.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        for (int i = 0; i < 2; i++) {
            row(all, 0).performLongClick();
            // The option reads Add to favorite both times, and both clicks toast Added to
            // favorites.
            assertEquals("Add to favorite", option(R.id.tvFav).getText().toString());
            option(R.id.tvFav).performClick();
            idle();
            assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        }
        // Yet the stored array holds the path once, and only one REFRESH_FAV_VIDEOS broadcast was
        // sent.
        assertEquals("[\"" + path("Holiday/beach") + "\"]", config.getSPF(app, Config.FAVORITE_VIDEO_CACHE_KEY));
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("REFRESH_FAV_VIDEOS", shadowOf(app).getBroadcastIntents().get(broadcasts).getAction());
        // The favorites tab picks up the new entry.
        assertEquals(asList("00:01:35 | beach"), rows(tab(main, 2)));

        assertShareAndDetails(row(tab(main, 0), 0), "Holiday/beach", "Title: beach\n\nDuration: 00:01:35\n\n"
                + "Folder: Holiday\n\nLocation: " + path("Holiday/beach"));
    }

    @Test
    public void favoritesShowStoredPathsSortedAndPlayRemoveShareAndDetailsWork() throws Exception {
        scan("Holiday/beach|95000", "Camera/birthday|3725000", "Holiday/mountain|42000");
        // Seeds favorites with a path that no scanned video has, in an order that is not by title.
        config.setSPF(app, Config.FAVORITE_VIDEO_CACHE_KEY, new Gson().toJson(
                asList(path("Holiday/beach"), "/sdcard/gone.mp4", path("Holiday/mountain"), path("Camera/birthday"))));
        MainActivity main = open();
        RecyclerView favs = tab(main, 2);
        // Only the three scanned videos appear, ascending by title, and the sort item reverses
        // them.
        assertEquals(asList("00:01:35 | beach", "01:02:05 | birthday", "00:00:42 | mountain"), rows(favs));
        sort(main);
        assertEquals(asList("00:00:42 | mountain", "01:02:05 | birthday", "00:01:35 | beach"), rows(favs));
        // The second sort restores ascending order before the clicks below.
        sort(main);

        row(favs, 1).performClick();
        assertPlays(shadowOf(app).getNextStartedActivity(), "Camera/birthday", 1, "beach", "birthday", "mountain");
        // Playing a favorite also stores its position and the three-item list in SMP.
        assertEquals(1, smp("playPosition"));
        assertEquals(3, ((List<?>) smp("playList")).size());

        // The heart icon removes beach at once; the long-click option, now Remove from favorite,
        // then removes mountain.
        row(favs, 0).findViewById(R.id.ivFav).performClick();
        idle();
        assertEquals(asList("01:02:05 | birthday", "00:00:42 | mountain"), rows(favs));
        row(favs, 1).performLongClick();
        assertEquals("Remove from favorite", option(R.id.tvFav).getText().toString());
        option(R.id.tvFav).performClick();
        idle();
        assertEquals(asList("01:02:05 | birthday"), rows(favs));
        // The stored array keeps the unknown path and the original order, dropping only the
        // removed entries.
        assertEquals(new Gson().toJson(asList("/sdcard/gone.mp4", path("Camera/birthday"))),
                config.getSPF(app, Config.FAVORITE_VIDEO_CACHE_KEY));

        config.setSPF(app, Config.FAVORITE_VIDEO_CACHE_KEY, new Gson().toJson(asList(path("Holiday/beach"))));
        // The broadcast makes the open tab reload from the replaced array.
        app.sendBroadcast(new Intent("REFRESH_FAV_VIDEOS"));
        idle();
        assertEquals(asList("00:01:35 | beach"), rows(favs));

        assertShareAndDetails(row(favs, 0), "Holiday/beach", "Title: beach\n\nDuration: 00:01:35\n\n"
                + "Folder: Holiday\n\nLocation: " + path("Holiday/beach"));
    }

    static Object smp(String field) throws Exception {
        // Reads a private static field of SMP; the null receiver works because the field is
        // static, and setAccessible opens private access.
        java.lang.reflect.Field f = SMP.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }
}
