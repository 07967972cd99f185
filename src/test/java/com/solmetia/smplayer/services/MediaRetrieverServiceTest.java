/*
 * Checks what one scan leaves behind: the video list and folder list saved as JSON under two
 * preference keys through Config, and the broadcasts sent. Each test seeds the store through
 * Media.scan and reads the caches back with Gson; folders and titles turn the results into lists
 * that assertEquals can compare.
 */
package com.solmetia.smplayer.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.smplayer.models.VideoFolderModel;
import com.solmetia.smplayer.models.VideoModel;
import com.solmetia.smplayer.tools.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaRetrieverServiceTest {

    @Test
    public void scanCachesVideosByTitleDescendingAndFoldersInFirstSeenOrderThenBroadcasts() {
        // Titles are inserted out of order and the folders interleave, so the expected c, b, a2,
        // a1 shows a sort by title descending rather than insertion order.
        Media.scan("Camera/b|1000", "Holiday/a2|2000", "Camera/c|3000", "Holiday/a1|4000");
        Context app = RuntimeEnvironment.getApplication();
        Config config = new Config();
        Gson gson = new Gson();

        List<VideoModel> all = gson.fromJson(config.getSPF(app, "SPF_VIDEO_LIST_CACHE"),
                new TypeToken<List<VideoModel>>() {}.getType());
        assertEquals(Arrays.asList("c", "b", "a2", "a1"), titles(all));
        VideoModel c = all.get(0);
        // The thumb is expected to be the video's own path, and the duration comes back as the
        // text "3000", not a number.
        assertEquals(Arrays.asList(Media.path("Camera/c"), Media.path("Camera/c"), "Camera", "3000"),
                Arrays.asList(c.getPath(), c.getThumb(), c.getFolderName(), c.getDuration()));

        List<VideoFolderModel> folders = folders();
        assertEquals(2, folders.size());
        assertEquals("Camera", folders.get(0).getFolderName());
        assertEquals(Arrays.asList("c", "b"), titles(folders.get(0).getVideos()));
        assertEquals("Holiday", folders.get(1).getFolderName());
        assertEquals(Arrays.asList("a2", "a1"), titles(folders.get(1).getVideos()));

        List<String> actions = new ArrayList<>();
        // The shadow application records every broadcast in send order, so the assertion fixes
        // both the actions and their order.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertEquals(Arrays.asList("REFRESH_ALL_VIDEOS", "REFRESH_FOLDER_VIDEOS"), actions);
    }

    @Test
    public void aVideoWithoutAFolderNameStillGetsAFolderInTheCache() {
        // "/a|1000" stores a null folder name; sorted by title descending, b (Camera) comes before
        // a, so the null-named folder is expected second and holds only a.
        Media.scan("/a|1000", "Camera/b|2000");
        List<VideoFolderModel> folders = folders();
        assertEquals(Arrays.asList("Camera", null), Arrays.asList(folders.get(0).getFolderName(), folders.get(1).getFolderName()));
        assertEquals(Arrays.asList("a"), titles(folders.get(1).getVideos()));
    }

    /** The folder cache the scan saved. */
    static List<VideoFolderModel> folders() {
        // Reads the folder list back from the preference key the scan wrote.
        return new Gson().fromJson(new Config().getSPF(RuntimeEnvironment.getApplication(), "SPF_FOLDER_VIDEO_LIST_CACHE"),
                new TypeToken<List<VideoFolderModel>>() {}.getType());
    }

    static List<String> titles(List<VideoModel> videos) {
        List<String> titles = new ArrayList<>();
        for (VideoModel video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }
}
